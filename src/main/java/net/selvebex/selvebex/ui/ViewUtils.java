package net.selvebex.selvebex.ui;

import android.view.View;

import java.util.List;

public class ViewUtils{


	public static float getHalfWidth(View view){
		// The division happens in float. A width of 5 gives 2.5.
		return Math.abs((view.getRight() - view.getLeft()) / 2f);
	}

	public static float getHalfHeight(View view){
		return Math.abs((view.getBottom() - view.getTop()) / 2f);
	}

	/**
	 * Moves an item in the passed list from position {@code oldIndex} to position {@code newIndex}.
	 * @param list - the {@code List} containing the items to be moved
	 * @param oldIndex - the old position of the item
	 * @param newIndex - the position to which the item is moved
	 */
	public static void moveListItem(List list, int oldIndex, int newIndex){
		// newIndex refers to the list after the removal. Moving index 0 to 2 in [a,b,c] gives
		// [b,c,a].
		Object o = list.remove(oldIndex);
		list.add(newIndex, o);
	}
}
