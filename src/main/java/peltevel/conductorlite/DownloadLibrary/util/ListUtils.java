package peltevel.conductorlite.DownloadLibrary.util;

import java.util.List;

public class ListUtils {

	/**
	 * 判断List是否为空
	 * 
	 * @param list List<?>
	 * @return 为空返回true,反之false
	 */
	public static final boolean isEmpty(List<?> list) {
		// A null list counts as empty, so callers need no separate null check.
		return (list == null || list.size() <= 0);
	}
 
}
