package org.welnetra.services.wgui.full;

import com.zalnoren.util.pool.ObjectCreator;
import com.zalnoren.util.pool.ObjectPool;

/**
 * A global-level pool for reusable option/group tags.
 * 
 */
public class WOptionTagsPool {

  /** The default pool initial size. */
  private static final int OPTIONS_POOL_INIT_SIZE = 10;

  /** The default pool load factor. */
  private static final int OPTIONS_POOL_LOAD_FACTOR = 5;

  /** The default pool minimum fill. */
  private static final int OPTIONS_POOL_MINIMUM_FILL = 2;

  /** The WOptionTagsPool instance. */
  private static WOptionTagsPool instance;

  /**
   * A pool for reusable option group tags.
   */
  private WebOptionTagsPool optionGroupsPool;

  /**
   * A pool for reusable option tags.
   */
  private WebOptionTagsPool optionsPool;

  /** The pools size. */
  private int size = 50;

  /**
   * Instances of this class cannot be created by clients.
   */
  private WOptionTagsPool() {
  }

  /**
   * Returns single instance of WOptionTagsPool.
   */
  public static WOptionTagsPool getInstance() {
    if (instance == null) {
      instance = new WOptionTagsPool();
    }
    return instance;
  }

  // ///////////////////////////////////////////////////////////
  // Reusable option groups and options
  // ///////////////////////////////////////////////////////////

  /**
   * Retrieves pooled option group or option tag object.
   * 
   * @param clazzName
   *          the tag's class name
   * @return option group or option tag, <code>null</code> if the class name is not a known tag
   *         class.
   */
  public WOptionGroupTag getOptionTag(String clazzName) throws Exception {
    if (clazzName == null) {
      return null;
    }

    WebOptionTagsPool pool = null;
    WebOptionTagsCreator woc = null;
    WOptionGroupTag retrieved = null;
    // Only the exact names of WOptionGroupTag and WOptionTag are accepted. Any other name,
    // including a subclass name, returns null.
    if (clazzName.equals(WOptionGroupTag.class.getName())) {
      pool = this.optionGroupsPool; // group pool
    } else if (clazzName.equals(WOptionTag.class.getName())) {
      pool = this.optionsPool; // option pool
    } else {
      return null;
    }

    // A pool exists only after an earlier call for the same class. On the first call a pool is
    // built, but the tag comes straight from the creator.
    if (pool != null) {
      woc = pool.getWebOptionTagsCreator();
      retrieved = (WOptionGroupTag)pool.getObject();
    } else {
      // The new pool starts at size / OPTIONS_POOL_LOAD_FACTOR = 50 / 5 = 10 entries, with load
      // factor 5 and minimum fill 2.
      woc = new WebOptionTagsCreator(clazzName);
      // creates a new option tags pool
      pool = new WebOptionTagsPool(this, woc, size / OPTIONS_POOL_LOAD_FACTOR,
          OPTIONS_POOL_LOAD_FACTOR, OPTIONS_POOL_MINIMUM_FILL);
    }

    // If nothing came from the pool, a fresh tag is built. The creator returns null on any
    // instantiation failure, so the result can still be null.
    if (retrieved == null) {
      retrieved = (WOptionGroupTag)woc.getInstance();
    }

    // synchronizes the appropriate pool
    if (clazzName.equals(WOptionGroupTag.class.getName())) {
      // Storing the pool back matters when it was just created above.
      this.optionGroupsPool = pool;
    } else if (clazzName.equals(WOptionTag.class.getName())) {
      this.optionsPool = pool;
    }

    return retrieved;
  }

  /**
   * Releases the option/group tag back to the pool. The semantic of releasing a tag has the
   * following implications:
   * <ul>
   * <li>When you release a tag object, you relinquish all references to it.
   * <li>All tag variables can be set to null.
   * <li>All tag resources are set to it's initial value
   * </ul>
   * Passing <code>null</code> clears both pools.
   * 
   * @param tag
   *          the tag to release
   */
  public void releaseOptionTag(WOptionGroupTag tag) {

    if (tag != null) {
      // release() runs for every non-null tag, even one that ends up in no pool.
      tag.release();

      // The class must match exactly. A subclass instance is not pooled, and a tag whose pool does
      // not exist yet is dropped.
      if (tag.getClass().equals(
          WOptionGroupTag.class)) {
        if (optionGroupsPool != null) {
          optionGroupsPool.releaseObject(tag);
        }
      } else if (tag.getClass().equals(
          WOptionTag.class)) {
        if (optionsPool != null) {
          optionsPool.releaseObject(tag);
        }
      }
    } else {
      // A null tag clears both pools instead of releasing anything.
      if (optionGroupsPool != null) {
        optionGroupsPool.clear();
      }
      if (optionsPool != null) {
        optionsPool.clear();
      }
    }

  }

  /**
   * Does nothing.
   */
  public void dispose() {
  }

  /**
   * Creates option/group tags.
   */
  private final class WebOptionTagsCreator implements ObjectCreator {

    /** The fully qualified tag class name. */
    private String clazzName;

    /**
     * Creates new instance of WebOptionTagsCreator.
     * 
     * @param clazzName
     *          full qualified option/group tag class name
     */
    public WebOptionTagsCreator(String clazzName) {
      this.clazzName = clazzName;
    }

    /**
     * Creates new option/group tag object.
     * 
     * @return a newly created object, <code>null</code> if it cannot be created
     */
    public Object getInstance() throws Exception {
      if (clazzName == null) {
        return null;
      }

      Object res = null;
      try {
        // Any exception while loading or instantiating the class, including a missing no-argument
        // constructor, gives null.
        res = Class.forName(clazzName).newInstance();
      } catch (Exception notFound) {
        res = null;
      }

      return res;
    }
  }

  /**
   * Options/groups pool. The pool is able to manage reusable tag objects.
   */
  private static final class WebOptionTagsPool extends ObjectPool {

    /** The owning WOptionTagsPool reference. */
    private final WOptionTagsPool owner;

    /**
     * Creates new WebOptionTagsPool instance.
     * 
     * @param pool
     *          the owning WOptionTagsPool reference
     * @param oc
     *          option/group tags creator
     * @param size
     *          the pool's initial size
     * @param loadFactor
     *          the load factor
     * @param minimumFill
     *          the minimum fill till shrink
     */
    public WebOptionTagsPool(WOptionTagsPool pool, ObjectCreator oc, int size, int loadFactor,
        int minimumFill) {
      super(oc, size, loadFactor, minimumFill);
      this.owner = pool;
    }

    public WebOptionTagsCreator getWebOptionTagsCreator() {
      // The cast holds because this file only builds these pools with a WebOptionTagsCreator.
      return (WebOptionTagsCreator)oc;
    }

  }
}
