/*
 * Maps interior item kinds between three parallel arrays, each indexed by the KIND_INDEX
 * constants: server names, Japanese display names, and string resource IDs. getKindIndex accepts
 * either a server name or a display name and returns its index.
 */
package jp.co.belletor.ExchangeDiary;

/** エクセサリ等のアイテムを表すクラス*/

public class InteriorInfo
{
	public static final int KIND_INDEX_WALLPAPER = 0;
	public static final int KIND_INDEX_DESK = 1;
	public static final int KIND_INDEX_MESSAGE_BOARD = 2;
	public static final int KIND_INDEX_CHEST = 3;
	public static final int KIND_INDEX_GARNISH = 4;
	public static final int KIND_INDEX_HANGING = 5;
	public static final int KIND_INDEX_BOOK_COVER = 6;
	

	private static final int[] itemKindDisplayName = new int[]{
		R.string.wallpaper,
		R.string.desk,
		R.string.message_board,
		R.string.cabinet,
		R.string.item,
		R.string.poster,
		R.string.diary_cover,
	};
	
	/**
	 * This is the highest index (6, book cover), not the number of kinds; getItemKindCount returns
	 * 7.
	 */
	public static final int KIND_INDEX_MAX = 6;
	public static final int INIT_ITEM_COUNT = 9;

	private static final String[] itemKind = new String[]
	{
		"wallpaper",
		"desk",
		"board",
		"chest",
		"garnish",
		"hanging",
		"bookCover",
	};
	
	/** 種類一覧表示用の名前 */
	private static final String[] itemKindName = new String[]
	{
		"壁紙",
		"机",
		"メッセージボード",
		"タンス", 
		"置物", 
		"壁掛け",
		"日記の表紙", 
	};
	
	/**
	 * アイテムの種類の配列の要素数を返す
	 */
	public static int getItemKindCount()
	{
		return itemKindName.length;
	}
	
	/**
	 * アイテムの種類をサーバ送信用の名前の配列に基づいて変換
	 * 見つからなければ、表示用の配列から検索
	 */
	public static int getKindIndex(String kind)
	{
		// result is never changed, so the display-name loop runs whenever the server-name loop
		// finds nothing, and -1 comes back if neither matches; for example "chest" gives 3, "タンス"
		// gives 3, and "sofa" gives -1.
		int result = -1;

		for (int i = 0; i < itemKindName.length; i++)
		{
			if (itemKind[i].equals(kind))
			{
				// 送信用の配列に基づいたアイテム名
				
				return i;
			}
		}
		if (result < 0)
		{
			for (int i = 0; i < itemKindName.length; i++)
			{
				if (itemKindName[i].equals(kind))
				{
					// 表示用の配列に基づいたアイテム名
					
					return i;
				}
			}
		}
		return result;
	}
	
	/**
	 * アイテム種類名(表示用)を取得する
	 */
	public static int getKindDisplayName(int kindIndex)
	{
		// An index of 7 or more yields R.string.not_found instead of an array lookup.
		if (kindIndex >= itemKindDisplayName.length)
		{
			// 見つからなければ「見つからない」を表す値
			return R.string.not_found;
		}
		else
		{
			return itemKindDisplayName[kindIndex];
		}
	}
}
