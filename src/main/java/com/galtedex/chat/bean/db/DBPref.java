/*
 * Describes an ActiveAndroid row in table t_pref with two string columns, disabled_groups and
 * disabled_ids. The column names are public constants so that queries can reuse them.
 */
package com.galtedex.chat.bean.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_pref")
public class DBPref extends Model {
	public static final String PREF_TABLE_NAME = "pref";
	public static final String COLUMN_NAME_DISABLED_GROUPS = "disabled_groups";
	public static final String COLUMN_NAME_DISABLED_IDS = "disabled_ids";
	
	@Column(name = COLUMN_NAME_DISABLED_GROUPS)
	public String disabledGroups;
	@Column(name = COLUMN_NAME_DISABLED_IDS)
	public String disabledIds;
	

}
