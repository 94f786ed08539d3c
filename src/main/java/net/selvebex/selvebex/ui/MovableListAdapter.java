package net.selvebex.selvebex.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter backed by a list whose items can be reordered, e.g. by drag and drop in a {@code GridView}.
 */
public abstract class MovableListAdapter extends StableIdAdapter{

  /**
   * Items and their ids are added together, so the positions stay within the id map.
   */
  private ArrayList<Object> items = new ArrayList<>();
  private Context context;
  private int columnCount;

  public MovableListAdapter(Context context, List<?> items, int columnCount){
    this.context = context;
    this.columnCount = columnCount;
    initItems(items);
  }

  private void initItems(List<?> newItems){
    addItemIds(newItems);
    items.addAll(newItems);
  }

  @Override
  public void moveItem(int from, int to){
    // Only the target index is checked here. An out-of-range source index makes the list removal
    // throw.
    if(to < getCount()){
      // An id follows its item object, so a moved item keeps its id.
      ViewUtils.moveListItem(items, from, to);
      notifyDataSetChanged();
    }
  }

  @Override
  public boolean canMove(int position){
    return true; // all cells are movable
  }

  /**
   * Clears the adapter's items and calls {@code notifyDataSetChanged()}.
   */
  public void clearAll(){
    clearItemIds();
    items.clear();
    notifyDataSetChanged();
  }

  /**
   * Appends items to {@code items} and notifies listeners of change to the dataset.
   * @param newItems - a {@code List} of items to append
   */
  public void appendItems(List<?> newItems){
    addItemIds(newItems);
    // Ids are assigned before the items are appended, so getItemId finds them once listeners
    // refresh.
    items.addAll(newItems);
    notifyDataSetChanged();
  }

  /**
   * @return {@code columnCount}
   */
  public int getColumnCount(){
    return columnCount;
  }

  /**
   * Removes the passed object from {@code items} and notifies listeners of change to the dataset
   * this adapter is backed by.
   * @param o - the object to remove from the dataset
   */
  public void removeItemAndRefresh(Object o){
    items.remove(o);
    removeItemId(o);
    notifyDataSetChanged();
  }

  /*
   * (non-Javadoc)
   * @see android.widget.Adapter#getCount()
   */
  @Override
  public int getCount(){
    return items.size();
  }

  /*
   * (non-Javadoc)
   * @see android.widget.Adapter#getItem(int)
   */
  @Override
  public Object getItem(int position){
    return items.get(position);
  }

}
