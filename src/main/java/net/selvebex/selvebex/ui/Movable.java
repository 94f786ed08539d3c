/*
 * Lets an adapter reorder items by position and report its column count.
 */
package net.selvebex.selvebex.ui;

public interface Movable{
  public void moveItem(int oldPosition, int newPosition);
  
  public boolean canMove(int position);
  
  public int getColumnCount();
}
