/*
 * Gives each added object a stable id from a counter, and getItemId looks up the item at a
 * position in that map.
 */
package net.selvebex.selvebex.ui;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class StableIdAdapter extends BaseAdapter implements Movable{

  private int nextId = 0;
  private HashMap<Object, Integer> idMap = new HashMap<Object, Integer>();

  protected void clearItemIds(){
    idMap.clear();
  }

  protected void addItemId(Object o){
    // The counter is never reset, so a later item never reuses an earlier id, and an object equal
    // to a mapped one gets a fresh id.
    idMap.put(o, nextId++);
  }

  protected void addItemIds(List<?> l){
    for(Object o : l){
      addItemId(o);
    }
  }

  protected void removeItemId(Object o){
    idMap.remove(o);
  }

  @Override
  public final long getItemId(int position){
    if(position >= 0 && position < idMap.size()){
      Object o = getItem(position);
      return idMap.get(o);
    }
    return -1;
  }

  @Override
  public final boolean hasStableIds(){
    return true;
  }
}
