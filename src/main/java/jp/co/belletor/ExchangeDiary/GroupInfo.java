/*
 * Plain holder for a group's name, description, and owner ID and name.
 */
package jp.co.belletor.ExchangeDiary;

public class GroupInfo
{
	public CharSequence groupName;
	public CharSequence description;
	public CharSequence ownerId;
	public CharSequence ownerName;
}
