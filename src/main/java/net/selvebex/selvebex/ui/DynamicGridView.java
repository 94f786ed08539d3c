package net.selvebex.selvebex.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView whose cells can be reordered by drag and drop. The adapter must be {@link Movable}
 * (e.g. a {@link MovableListAdapter}, whose stable ids let the grid follow the dragged item).
 * In edit mode a long press on a movable cell lifts it: a picture of the cell follows the finger,
 * and whenever the finger is over another movable cell the dragged item moves to that cell's
 * place through {@link Movable#moveItem}. The drag listener hears the start and each move; the
 * drop listener hears when the finger is lifted. Edit mode is on from the start.
 */
public class DynamicGridView extends GridView {

    /** Told when a drag starts and each time the dragged item moves to another position. */
    public interface DragListener {
        void onDragStarted(int position);

        void onDragPositionChanged(int oldPosition, int newPosition);
    }

    /** Told when a dragged item is dropped. */
    public interface OnDropListener {
        void onDrop();
    }

    /** The name EditProfileFragment gives the drop listener. */
    public interface DropListener extends OnDropListener {
    }

    private DragListener dragListener;
    private OnDropListener dropListener;

    private boolean editMode = true;
    private boolean wobbleInEditMode = true;

    /** Adapter position of the cell being dragged, -1 when none. */
    private int selectedPosition = -1;
    private long mobileItemId = INVALID_ROW_ID;
    /** The cell view hidden while its item is dragged. */
    private View hiddenCell;
    private final List<ObjectAnimator> wobbleAnimators = new ArrayList<ObjectAnimator>();
    private BitmapDrawable hoverCell;
    private Rect hoverCellOriginalBounds;
    private final Rect hoverCellBounds = new Rect();
    private int downX;
    private int downY;

    public DynamicGridView(Context context) {
        super(context);
        init();
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!editMode || !isMovable(position))
                    return false;
                startDrag(position);
                return true;
            }
        });
    }

    public void setOnDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setOnDropListener(OnDropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * Whether cells wobble while edit mode is on.
     */
    public void setWobbleInEditMode(boolean wobbleInEditMode) {
        this.wobbleInEditMode = wobbleInEditMode;
        if (editMode)
            updateWobble();
    }

    /**
     * Turns edit mode on; a position other than -1 lifts that cell at once.
     */
    public void startEditMode(int position) {
        editMode = true;
        updateWobble();
        setSelectedPosition(position);
    }

    /**
     * Turns edit mode off, putting down a cell being dragged without telling the drop listener.
     */
    public void stopEditMode() {
        cancelDrag();
        editMode = false;
        updateWobble();
    }

    /**
     * Ends a drag in progress where the item now is, without telling the drop listener.
     */
    public void cancelDrag() {
        endDrag(false);
    }

    /**
     * Lifts the cell at the position as a long press on it would, or with -1 puts down the cell
     * being dragged (without telling the drop listener).
     */
    public void setSelectedPosition(int position) {
        if (position == -1) {
            cancelDrag();
        } else if (editMode && isMovable(position)) {
            startDrag(position);
        }
    }

    private boolean isMovable(int position) {
        ListAdapter adapter = getAdapter();
        return adapter instanceof Movable && position >= 0 && position < adapter.getCount()
                && ((Movable) adapter).canMove(position);
    }

    private void startDrag(int position) {
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null || cell.getWidth() == 0 || cell.getHeight() == 0)
            return;
        endDrag(false);
        selectedPosition = position;
        mobileItemId = getAdapter().getItemId(position);

        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        hoverCell = new BitmapDrawable(getResources(), bitmap);
        hoverCellOriginalBounds = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        hoverCellBounds.set(hoverCellOriginalBounds);
        hoverCell.setBounds(hoverCellBounds);
        // The finger is taken to be at the cell's centre until the next touch event says otherwise.
        if (downX == 0 && downY == 0) {
            downX = hoverCellOriginalBounds.centerX();
            downY = hoverCellOriginalBounds.centerY();
        }
        hideCell(cell);
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        if (dragListener != null)
            dragListener.onDragStarted(position);
    }

    private void endDrag(boolean dropped) {
        if (hoverCell == null)
            return;
        hoverCell = null;
        selectedPosition = -1;
        mobileItemId = INVALID_ROW_ID;
        hideCell(null);
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(false);
        invalidate();
        if (dropped && dropListener != null)
            dropListener.onDrop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (hoverCell != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    hoverCellBounds.set(hoverCellOriginalBounds);
                    hoverCellBounds.offset(x - downX, y - downY);
                    hoverCell.setBounds(hoverCellBounds);
                    swapWithCellAt(x, y);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = 0;
                downY = 0;
                if (hoverCell != null) {
                    // The adapter was already reordered while dragging, so a cancelled gesture
                    // is a drop too.
                    endDrag(true);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the dragged item to the cell under the finger, if that cell can move.
     */
    private void swapWithCellAt(int x, int y) {
        int target = pointToPosition(x, y);
        if (target == INVALID_POSITION || target == selectedPosition || !isMovable(target))
            return;
        int from = selectedPosition;
        ((Movable) getAdapter()).moveItem(from, target);
        selectedPosition = target;
        if (dragListener != null)
            dragListener.onDragPositionChanged(from, target);
    }

    /**
     * After every layout the cell now showing the dragged item is hidden, since its picture
     * follows the finger instead.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (hoverCell == null)
            return;
        for (int i = 0; i < getChildCount(); i++) {
            if (getItemIdAtPosition(getFirstVisiblePosition() + i) == mobileItemId) {
                hideCell(getChildAt(i));
                break;
            }
        }
    }

    /**
     * Hides the given cell (none with null) and shows again the one hidden before.
     */
    private void hideCell(View cell) {
        if (hiddenCell == cell)
            return;
        if (hiddenCell != null)
            hiddenCell.setVisibility(VISIBLE);
        hiddenCell = cell;
        if (cell != null)
            cell.setVisibility(INVISIBLE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null)
            hoverCell.draw(canvas);
    }

    /**
     * Starts or stops the cells' wobble, which runs only in edit mode with wobble on.
     */
    private void updateWobble() {
        for (ObjectAnimator animator : wobbleAnimators) {
            animator.cancel();
            ((View) animator.getTarget()).setRotation(0);
        }
        wobbleAnimators.clear();
        if (!editMode || !wobbleInEditMode)
            return;
        for (int i = 0; i < getChildCount(); i++) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(getChildAt(i), "rotation", -2f, 2f);
            animator.setDuration(180);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            wobbleAnimators.add(animator);
        }
    }
}
