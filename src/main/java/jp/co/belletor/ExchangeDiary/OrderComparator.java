/*
 * Generic comparator that orders page, interior or diary entities by page index, item kind or
 * diary index, negating the result for descending order. The kind is detected at run time from x's
 * class, and y is cast to the same type, so a list must hold only one kind. Elements of any other
 * type compare as equal.
 */
package jp.co.belletor.ExchangeDiary;

import java.util.Comparator;

import jp.co.belletor.database.entity.DiaryEntity;
import jp.co.belletor.database.entity.InteriorEntity;
import jp.co.belletor.database.entity.PageEntity;

/*
 　比較クラス(サンプル)

　Collections.sort(lista,　new OrderComparator<リストの要素の型>(OrderComparator.Order.ASCENDING) );

　lista=配列リスト変数
　OrderComparator.Order.ASCENDING=小さい順
　OrderComparator.Order.DESCENDING=大きい順

 */

public class OrderComparator<TYPE>  implements Comparator<TYPE> 
{

	Order sortKind;
	
	 public OrderComparator(Order sort)
	 {
	  sortKind = sort;
	 }
   @SuppressWarnings("unchecked")
	@Override
   public int compare(TYPE x, TYPE y)
           {
   	int result = 0;
   	
   	// This matches when x's class is PageEntity or a supertype of it; an instance of a subclass of
   	// PageEntity does not match.
   	if (x.getClass().isAssignableFrom(PageEntity.class))
    {
		PageEntity  xi = (PageEntity)x;
	   	PageEntity  yi = (PageEntity)y;
		    result = xi.getPageIndex().compareTo(yi.getPageIndex());     // ページ番号で比較
		        if (sortKind == Order.DESCENDING) 
		        {
		         // For example, pages 2 and 5 compare as negative; descending flips that to
		         // positive, so page 5 sorts first.
		         result = -result;                        // 降順では符号を反転
		        }
     }
	   	
	   	if (x.getClass().isAssignableFrom(InteriorEntity.class))
	    {
		   	InteriorEntity  xi = (InteriorEntity)x;
		   	InteriorEntity  yi = (InteriorEntity)y;
			    result = xi.getItemKind().compareTo(yi.getItemKind());     // アイテムの種類で比較
			        if (sortKind == Order.DESCENDING) 
			        {
			         result = -result;                        // 降順では符号を反転
			        }
	     }
	   	
	   	if (x.getClass().isAssignableFrom(DiaryEntity.class))
	    {
		   	DiaryEntity  xi = (DiaryEntity)x;
		   	DiaryEntity  yi = (DiaryEntity)y;
			    result = xi.getIndex().compareTo(yi.getIndex());     // 日記の並び順で比較
			        if (sortKind == Order.DESCENDING) 
			        {
			         result = -result;                        // 降順では符号を反転
			        }
	     }
		  // Stays 0 when x is none of the three entity types.
		  return result;
         }
 
      
       public static enum Order 
       {
      ASCENDING, DESCENDING         //小さい順・大きい順 
       }

    }
