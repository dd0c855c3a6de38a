/*
 * Plain public-field holder for a diary's name, cover ID, entry and page counts, and content
 * strings.
 */
package jp.co.belletor.ExchangeDiary;

public class DiaryInfo
{
	public String name;
	public int coverId;
	public int entries;
	public int pages;
	public String[] content;
}
