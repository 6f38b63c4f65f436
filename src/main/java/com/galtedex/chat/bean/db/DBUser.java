/*
 * Maps a user to an ActiveAndroid row in table t_user with username, nick and avatar columns.
 * fromUser and toUseBean copy exactly those three fields between the User bean and the row, in
 * either direction.
 */
package com.galtedex.chat.bean.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galtedex.chat.bean.User;

@Table(name = "t_user")
public class DBUser extends Model {
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";

	@Column(name = COLUMN_NAME_ID)
	public String username;
	@Column(name = COLUMN_NAME_NICK)
	public String nick;
	@Column(name = COLUMN_NAME_AVATAR)
	public String avatar;

	/**
	 * Builds and returns a fresh row rather than filling this one, so the receiver's own fields
	 * stay untouched. Nothing here saves the new row.
	 */
	public DBUser fromUser(User user){
		DBUser newUser = new DBUser();
		newUser.username = user.getUsername();
		newUser.nick = user.getNick();
		newUser.avatar = user.getAvatar();
		return newUser;
	}
	
	/**
	 * Returns a new User holding this row's three column values; any other User fields keep their
	 * defaults.
	 */
	public User toUseBean(){
		User newUserBean = new User();
		newUserBean.setUsername(username);
	    newUserBean.setNick(nick);
	    newUserBean.setAvatar(avatar);
		return newUserBean;
	}
}
