package com.ixredor.common.models.search;

import com.ixredor.common.broadcast.EventBroadcaster;
import com.ixredor.common.models.Model;
import com.ixredor.common.models.Result;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The search model: searches the index for the given terms and returns the items found as a set.
 * <p>
 * {@code search -terms "<terms>" [-maxitems N] [-confirm]}. The terms may carry Java escapes, as a typed
 * query is escaped when it is wrapped in a search command. Without -maxitems, or with a value below 1,
 * every item found is returned. With -confirm the user is asked before the search runs.
 * </p>
 */
public class Search extends Model {

  /** {@inheritDoc} */
  @Override
  protected Result execute() throws Exception {
    final String terms = StringEscapeUtils.unescapeJava(getString("terms", true));
    final int maxItems = Integer.parseInt(getStringOrDefault("maxitems", "0"));

    if (isArgEmpty("confirm")) {
      confirm("Search the index for: " + terms + "?");
    }

    // rows 0 means no row limit
    return new Result(search(terms, Math.max(maxItems, 0)));
  }

  /** {@inheritDoc} */
  @Override
  protected EventBroadcaster.DisplayType getDisplayType() {
    return EventBroadcaster.DisplayType.TABLE;
  }

  /** {@inheritDoc} */
  @Override
  public String usage() {
    return "-terms \"<search terms>\""
        + "<br/>[-maxitems <# items to return>] all items when not given"
        + "<br/>[-confirm] ask before searching";
  }

  /** {@inheritDoc} */
  @Override
  public String getDescription() {
    return "Search the index.";
  }

  /** {@inheritDoc} */
  @Override
  public String getTitle() {
    return "Search";
  }
}
