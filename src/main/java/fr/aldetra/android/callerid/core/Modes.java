/*
 * Enums for a number's caller-ID policy and the permission kinds ContactUtils checks.
 */
package fr.aldetra.android.callerid.core;

public class Modes
{

	public static enum Policy
	{
		HIDE, SHOW, DONTCARE
	}

	public static enum PermissionType
	{
		PHONE, CONTACT
	}

}
