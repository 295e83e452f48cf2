package org.valdanix.tool.waterpipe.utils;

import java.util.List;
import java.util.Objects;

public class ListUtil {

	/**
	 * 环形数组是否相等
	 */
	public static <T> boolean isCircleEqual(List<T> a, List<T> b) {
		// Sizes must match, and both lists must be non-null.
		if (a.size() != b.size()) {
			return false;
		}
		// 都为空
		if (a.size() == 0 && b.size() == 0) {
			return true;
		}
		// 查找重叠面
		int size = a.size();
		int index = -1;
		// Finds the first rotation offset, checking a for b's head and b for a's head at each
		// step. Where the lists differ at that offset, the later offsets holding that head are tried.
		T aOne = a.get(0);
		T bOne = b.get(0);
		boolean indexInA = true;
		for (int i = 0; i < size; i++) {
			if (Objects.equals(bOne, a.get(i))) {
				index = i;
				indexInA = true;// 以a的索引位置
				break;
			}
			if (Objects.equals(aOne, b.get(i))) {
				index = i;
				indexInA = false;// 以b的索引位置
				break;
			}
		}
		if (index < 0) {
			return false;
		}
		List<T> outer = indexInA ? a : b;
		List<T> inner = indexInA ? b : a;
		for (int i = 0; i < a.size(); i++) {
			int outerIndex = index + i;
			// Wraps the offset, so a 4-element list at offset 3 reads indices 3, 0, 1, 2.
			outerIndex = outerIndex >= size ? outerIndex - size : outerIndex;
			T out = outer.get(outerIndex);
			T in = inner.get(i);
			if (!Objects.equals(out, in)) {
				do {
					index++;
				} while (index < size && !Objects.equals(inner.get(0), outer.get(index)));
				if (index >= size) {
					return false;
				}
				i = -1;
			}
		}
		return true;
	}

	/**
	 * True when any list in bs is a rotation of a. An empty bs gives false.
	 */
	public static <T> boolean isCircleIn(List<T> a, List<List<T>> bs) {
		for (List<T> b : bs) {
			if (isCircleEqual(a, b)) {
				return true;
			}
		}
		return false;
	}

}
