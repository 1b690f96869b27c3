/*
 * Seeds the operator dial-code table in CallerDao, then answers spinner and code lookups from it.
 * Each read calls listOpcodes again, so the adapter position, findIndexByCode and getCodeAt only
 * agree while the DAO returns rows in the same order.
 */
package fr.aldetra.android.callerid.core;

import android.content.Context;
import android.widget.ArrayAdapter;

import fr.aldetra.android.callerid.R;
import fr.aldetra.android.callerid.db.CallerDao;
import fr.aldetra.android.callerid.db.OpcodeRow;

import java.util.ArrayList;
import java.util.List;

public class OperatorList
{

	private CallerDao database;
	private Context context;

	public OperatorList(Context context, int version)
	{
		this.database = new CallerDao(context);
		this.context = context;
		loadOperators(version);
	}

	private void loadOperators(int version)
	{
		// Loops from version up to 0. Version 0 seeds once, and version 1 or more seeds nothing. A
		// negative version also seeds once, because buildOperators inserts only for 0.
		for (int i = version; i < 1; i++)
		{
			List<OpcodeRow> opelist = buildOperators(i);
			for (int j = 0; j < opelist.size(); j++)
			{
				database.saveOpcode(opelist.get(j));
			}
		}
	}

	private String getResourceString(int id)
	{
		return context.getResources().getString(id);
	}

	// Saves the operators of the given version directly; the returned list stays empty
	private List<OpcodeRow> buildOperators(int version)
	{
		List<OpcodeRow> oplist = new ArrayList<OpcodeRow>();

		if (version == 0)
		{
			database.saveOpcode(new OpcodeRow(this.getResourceString(R.string.OPGENERIC), "*31#", "#31#",
			        "0"));
			database.saveOpcode(new OpcodeRow(this.getResourceString(R.string.OPUK), "1470", "141", "1"));
			database.saveOpcode(new OpcodeRow(this.getResourceString(R.string.OPVERIZON), "*86", "*67",
			        "3"));
			database.saveOpcode(new OpcodeRow(this.getResourceString(R.string.CUSTOM), "", "",
			        "19990000"));
			database.saveOpcode(new OpcodeRow(this.getResourceString(R.string.OPOPTUS), "1832", "1831",
			        "4"));
			database.saveOpcode(new OpcodeRow(this.getResourceString(R.string.OPHONGKONG), "1357", "133",
			        "5"));
			database.saveOpcode(new OpcodeRow(this.getResourceString(R.string.OPKOREA), "", "*23#",
			        "6"));
		}

		return oplist;
	}

	public int findIndexByCode(String code)
	{
		// Returns 0 when no key matches, the same index as the first entry.
		int res = 0;
		List<OpcodeRow> oplist = database.listOpcodes();
		for (int i = 0; i < oplist.size(); i++)
		{
			if (oplist.get(i).key.contentEquals(code))
			{
				res = i;
				break;
			}
		}
		return res;
	}

	public ArrayAdapter<String> createAdapter(Context context)
	{
		// Uses the context argument rather than the stored field. Entries are added in listOpcodes
		// order.
		ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(context,
		        android.R.layout.simple_spinner_item);
		mSpinnerAdapter
		        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		List<OpcodeRow> oplist = database.listOpcodes();
		for (int i = 0; i < oplist.size(); i++)
		{
			mSpinnerAdapter.add(oplist.get(i).name);
		}
		return mSpinnerAdapter;
	}

	public String getCodeAt(int index)
	{
		List<OpcodeRow> oplist = database.listOpcodes();
		// List.get throws IndexOutOfBoundsException for an index outside the table.
		return oplist.get(index).key;
	}

	public OpcodeRow findOperator(String code)
	{
		return database.findOpcode(code);
	}

}
