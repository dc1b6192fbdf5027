package com.ixredor.common.filtertable;

import java.util.LinkedHashMap;

/**
 * <p>
 * Ordered map of workspaces, keyed by their primary object.
 * </p>
 */
public final class WorkspaceMap extends LinkedHashMap<Object, Workspace> {

	private Style style = new Style();

	/**
	 * Keyed by primary; a workspace with an equal primary replaces the old one but keeps its
	 * original position. A null ws is silently ignored.
	 */
	public final void addWorkspace(Workspace ws)
	{
		try
		{

		    put(ws.getPrimary(),ws);
		} catch (Exception e) {
		}
	}

	/**
	 * Get key of previous enabled workspace
	 * 
	 * @param key Current key
	 * @return Previous enabled key
	 */
	private String previousEnabledKey(String key) {
		// Walks in insertion order, remembering the last enabled key; null when key is absent,
		// first enabled, or itself disabled. Non-String keys never equal key.
		String previousKey = "";
		for (Object aKey : keySet()) {
			Workspace ws = get(aKey);
			if (ws.isEnabled()) {
				if (!aKey.equals(key))
					previousKey = aKey.toString();
				else {
					if (!previousKey.isEmpty())
						return previousKey;
					else
						return null;
				}
			}
		}
		return null;
	}

	private Workspace getPreviousWorkspace(String key) {
		String previousKey = "";
		for (Object aKey : keySet()) {
			Workspace ws = get(aKey);
			if (ws.isEnabled()) {
				if (!aKey.equals(key))
					previousKey = aKey.toString();
				else {
					if (!previousKey.isEmpty())
						return get(previousKey);
					else
						return null;
				}
			}
		}
		return null;
	}

	/**
	 * Get key of next enabled workspace
	 * 
	 * @param key Current key
	 * @return Next enabled key
	 */
	private String nextEnabledKey(String key) {
		// Returns the first enabled key after key; unlike previousEnabledKey, key's own enabled
		// state does not matter.
		boolean foundTarget = false;
		for (Object aKey : keySet()) {
			if (foundTarget && get(aKey).isEnabled())
				return aKey.toString();
			if (aKey.equals(key))
				foundTarget = true;
		}
		return null;
	}

	private Workspace getNextWorkspace(String key) {
		boolean foundTarget = false;
		for (Object aKey : keySet()) {
			if (foundTarget && get(aKey).isEnabled())
				return get(aKey);
			if (aKey.equals(key))
				foundTarget = true;
		}
		return null;
	}

	private void removeWorkspace(Workspace ws)
	{
	    Object primary = ws.getPrimary();
	    try
		{

		    this.remove(primary);
		} catch (Exception e) {
		}
    }
	private void removeKey(Object key) {
        try
		{

		    remove(key);
		} catch (Exception e) {
		}
	}
	//PROPERTIES

	/**
	 * Get the value of style
	 * 
	 * @return The value of style
	 */
  public final Style getStyle() {
	return style;
  }

  /**
	 * Set the value of style
	 * 
	 * @param newVar
	 *            The new value of style
	 */
   private void setStyle(Style newVar) {
	  style = newVar;
   }
}
