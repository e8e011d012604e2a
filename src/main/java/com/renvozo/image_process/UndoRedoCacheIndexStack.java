/*
 * Keeps bounded undo and redo histories of CacheIndex entries, each owning a cache that
 * deleteCache removes. The undo list keeps its newest entry at the end, while the redo list keeps
 * its newest at index 0; peekUndo and peekRedo hide this by counting positions from the newest.
 * record, undo and redo move the caller's current entry between the lists and delete the caches of
 * entries that fall out. They also release bitmaps on entries further back in line. Capacity, the
 * trimmed flag, the name and both lists can be written to and restored from a Parcel.
 */
package com.renvozo.image_process;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.library.uxkit.util.storage2.MemoryInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class UndoRedoCacheIndexStack
  implements Parcelable
{
  public static final Parcelable.Creator<UndoRedoCacheIndexStack> CREATOR = new Parcelable.Creator<UndoRedoCacheIndexStack>()
  {
    @Override
    public UndoRedoCacheIndexStack createFromParcel(Parcel parcel)
    {
      return new UndoRedoCacheIndexStack(parcel);
    }
    
    @Override
    public UndoRedoCacheIndexStack[] newArray(int size)
    {
      return new UndoRedoCacheIndexStack[size];
    }
  };
  private static final String TAG = UndoRedoCacheIndexStack.class.getSimpleName();
  /**
   * This is the maximum size of each list on its own.
   */
  private int capacity = 10;
  private String name;
  private ArrayList<CacheIndex> redoStack;
  private boolean redoEnabled = true;
  private ArrayList<CacheIndex> undoStack;
  /**
   * Becomes true once an undo entry has been evicted for space and never returns to false, which
   * tells callers the oldest history is gone.
   */
  private boolean trimmed = false;
  
  public UndoRedoCacheIndexStack(int capacity, String name, boolean redoEnabled)
  {
    this.capacity = capacity;
    this.name = name;
    // The directory for this name is ensured at construction.
    MemoryInfo.ensureDirectory(name);
    this.undoStack = new ArrayList(this.capacity);
    this.redoEnabled = redoEnabled;
    if (this.redoEnabled) {
      // The redo list exists only when redo is enabled, which is why every redo path checks it for
      // null.
      this.redoStack = new ArrayList(this.capacity);
    }
  }
  
  protected UndoRedoCacheIndexStack(Parcel parcel)
  {
    this.capacity = 10;
    this.trimmed = false;
    this.redoEnabled = true;
    // Reads follow the order used by writeToParcel. redoEnabled is not parceled, so it stays true
    // after restoring.
    this.capacity = parcel.readInt();
    this.trimmed = parcel.readByte() != 0;
    this.name = parcel.readString();
    this.undoStack = parcel.createTypedArrayList(CacheIndex.CREATOR);
    this.redoStack = parcel.createTypedArrayList(CacheIndex.CREATOR);
  }
  
  private void pushRedo(CacheIndex index)
  {
    if ((index == null) || (!this.redoEnabled) || (this.redoStack == null)) {
      return;
    }
    // drops the oldest redo entries from the end when full
    while (this.redoStack.size() >= this.capacity)
    {
      CacheIndex removed = this.redoStack.remove(this.redoStack.size() - 1);
      if (removed != null) {
        removed.deleteCache();
      }
      this.redoStack.remove(removed);
    }
    // Index 0 is the newest redo entry, and eviction above takes from the far end.
    this.redoStack.add(0, index);
    // Every pushed entry starts loading its bitmap and face data in the background.
    index.loadBitmapAsync();
    index.loadFaceDataAsync();
  }
  
  private void pushUndo(CacheIndex index)
  {
    if (index == null) {
      return;
    }
    // drops the oldest undo entries from the front when full
    while (this.undoStack.size() >= this.capacity)
    {
      // Index 0 is the oldest undo entry. For example, with capacity 10 and 10 entries, pushing an
      // 11th deletes the cache at index 0 and sets trimmed.
      CacheIndex removed = this.undoStack.get(0);
      if (removed != null) {
        removed.deleteCache();
      }
      this.undoStack.remove(removed);
      if (!this.trimmed) {
        this.trimmed = true;
      }
    }
    this.undoStack.add(index);
    index.loadBitmapAsync();
    index.loadFaceDataAsync();
  }
  
  private void releaseIndexes(Collection<CacheIndex> indexes)
  {
    if (indexes != null)
    {
      Iterator<CacheIndex> iterator = indexes.iterator();
      while (iterator.hasNext())
      {
        CacheIndex index = iterator.next();
        if (index != null) {
          index.deleteCache();
        }
      }
    }
  }
  
  /**
   * When async is true, the release runs on a new thread. Callers therefore pass a copy, because
   * they clear the live list immediately afterward.
   */
  private void releaseIndexesOptionallyAsync(final Collection<CacheIndex> indexes, boolean async)
  {
    if (indexes == null) {
      return;
    }
    if (!async)
    {
      releaseIndexes(indexes);
      return;
    }
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        UndoRedoCacheIndexStack.this.releaseIndexes(indexes);
      }
    }).start();
  }
  
  public void clear()
  {
    if (this.redoStack != null)
    {
      // The clone is needed because the list is cleared right away while the background thread
      // still iterates the copy.
      releaseIndexesOptionallyAsync((ArrayList)this.redoStack.clone(), true);
      this.redoStack.clear();
    }
    if (this.undoStack != null)
    {
      releaseIndexesOptionallyAsync((ArrayList)this.undoStack.clone(), true);
      this.undoStack.clear();
    }
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  /**
   * Only undo entries are combined; redo entries do not contribute.
   */
  public int getCombinedMask()
  {
    // Starts at 0 and combines with OR, so the result holds every flag set in any entry.
    int i = 0;
    Iterator<CacheIndex> iterator = this.undoStack.iterator();
    while (iterator.hasNext())
    {
      CacheIndex index = iterator.next();
      if (index != null) {
        i |= index.getFlags();
      }
    }
    return i;
  }
  
  /**
   * Returns true when any undo entry reports hasFlags for the given flags.
   */
  public boolean hasIndex(int flags)
  {
    Iterator<CacheIndex> iterator = this.undoStack.iterator();
    while (iterator.hasNext())
    {
      CacheIndex index = iterator.next();
      if ((index != null) && (index.hasFlags(flags))) {
        return true;
      }
    }
    return false;
  }
  
  public boolean isTrimmed()
  {
    return this.trimmed;
  }
  
  public boolean isUndoEmpty()
  {
    return (this.undoStack == null) || (this.undoStack.size() == 0);
  }
  
  public CacheIndex peekRedo(int position)
  {
    if ((this.redoStack == null) || (this.redoStack.size() <= position)) {
      return null;
    }
    return this.redoStack.get(position);
  }
  
  public CacheIndex peekUndo(int position)
  {
    if ((this.undoStack == null) || (this.undoStack.size() <= position)) {
      return null;
    }
    // Position 0 is the newest entry. For a size of 3, position 1 maps to index 1, and position 3
    // returns null.
    return this.undoStack.get(this.undoStack.size() - 1 - position);
  }
  
  public boolean canRedo()
  {
    return (this.redoStack != null) && (this.redoStack.size() > 0);
  }
  
  public boolean canUndo()
  {
    return (this.undoStack != null) && (this.undoStack.size() > 0);
  }
  
  /**
   * A new entry starts a new branch, so after pushing it the whole redo history is deleted in the
   * background. The bitmaps of the old redo top and of the previous undo entry are released first.
   */
  public void record(CacheIndex index)
  {
    if (index == null) {
      return;
    }
    pushUndo(index);
    index.loadBitmapAsync();
    CacheIndex redoTop = peekRedo(0);
    if (redoTop != null) {
      redoTop.releaseBitmap();
    }
    // Position 1 is the entry just before the one recorded, so only the newest undo entry keeps
    // its bitmap.
    CacheIndex previous = peekUndo(1);
    if (previous != null) {
      previous.releaseBitmap();
    }
    if (this.redoStack != null)
    {
      releaseIndexesOptionallyAsync((ArrayList)this.redoStack.clone(), true);
      this.redoStack.clear();
    }
  }
  
  /**
   * Moves the caller's current entry onto the undo list and returns the newest redo entry. When
   * the redo list is empty or current is null, it returns null but still does the bitmap
   * housekeeping.
   */
  public CacheIndex redo(CacheIndex current)
  {
    if (this.redoStack == null) {
      return null;
    }
    CacheIndex result = null;
    if ((this.redoStack.size() > 0) && (current != null))
    {
      CacheIndex removed = this.redoStack.remove(0);
      result = removed;
      if (removed != null) {
        pushUndo(current);
      }
    }
    // Preloads the next redo entry so a further redo finds its bitmap loading.
    CacheIndex redoTop = peekRedo(0);
    if (redoTop != null) {
      redoTop.loadBitmapAsync();
    }
    CacheIndex previous = peekUndo(1);
    if (previous != null) {
      previous.releaseBitmap();
    }
    return result;
  }
  
  /**
   * Pops the newest undo entry and returns it. The caller's current entry goes onto the redo list,
   * or its cache is deleted when redo is disabled. Nothing moves when current is null or the undo
   * list is empty.
   */
  public CacheIndex undo(CacheIndex current)
  {
    if (this.undoStack == null) {
      return null;
    }
    CacheIndex result = null;
    if ((this.undoStack.size() > 0) && (current != null))
    {
      CacheIndex removed = this.undoStack.remove(this.undoStack.size() - 1);
      result = removed;
      if (removed != null)
      {
        if (this.redoEnabled) {
          pushRedo(current);
        } else {
          current.deleteCache();
        }
      }
    }
    // Preloads the new undo top and releases the second redo entry, so only the newest entries on
    // each side keep bitmaps.
    CacheIndex undoTop = peekUndo(0);
    if (undoTop != null) {
      undoTop.loadBitmapAsync();
    }
    CacheIndex next = peekRedo(1);
    if (next != null) {
      next.releaseBitmap();
    }
    return result;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeInt(this.capacity);
    parcel.writeByte((byte)(this.trimmed ? 1 : 0));
    parcel.writeString(this.name);
    // The undo list is written before the redo list, and the Parcel constructor reads them back in
    // that order.
    parcel.writeTypedList(this.undoStack);
    parcel.writeTypedList(this.redoStack);
  }
}
