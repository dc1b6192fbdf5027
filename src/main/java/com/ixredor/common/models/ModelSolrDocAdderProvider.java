package com.ixredor.common.models;

import com.ixredor.common.solr.command.add.AddPolicy;
import com.ixredor.common.sets.Item;

import java.util.List;

/**
 * AddPolicy that tells the model's user about items that will not be saved or will be duplicated.
 */
public class ModelSolrDocAdderProvider implements AddPolicy
{
	/**
	 * When false, continuePartialAdd always returns true and the user is told nothing.
	 */
	private boolean warnOnDuplicates;
	private Model model;
	
	public ModelSolrDocAdderProvider(Model model, boolean warnOnDuplicates)
	{
		this.model = model;
		this.warnOnDuplicates = warnOnDuplicates;
	}
	
	/**
	 * Warns the user about skipped and duplicated items.
	 * @return false if the user cancels the confirmation, true otherwise
	 */
	@Override
	public boolean continuePartialAdd(List<Item> allItems, List<Item> itemsWithIds, List<Item> itemsWithoutIds)
	{
		if (!warnOnDuplicates)
		{
			// User elects to not be warned, so there is no response
			return true;
		}
		else
		{				
			int assigned = itemsWithIds.size();
			int mightDuplicate = itemsWithoutIds.size();
			
			// Nothing would be skipped or duplicated, so the add goes ahead without any dialog.
			if (assigned == 0 && mightDuplicate == 0)
			{
				return true;
			}
			
			StringBuilder assignedText = null;
			if (assigned > 0)
			{
				assignedText = new StringBuilder();
				if (assigned == 1)
				{
					assignedText.append("1 item won't be saved because it already exists");
				}
				else
				{
					assignedText.append(assigned + " items won't be saved because they already exist");
				}
				assignedText.append(" on the target server.");
			}
			
			StringBuilder dupsText = null;
			if (mightDuplicate > 0)
			{
				dupsText = new StringBuilder();
				if (mightDuplicate == 1)
				{
					dupsText.append("1 item already exists on another server and will create a duplicate");
				}
				else
				{
					dupsText.append(mightDuplicate + " items already exist on another server and will create duplicates");
				}
				dupsText.append(" on the target server.");
			}
			
			StringBuilder fullText = new StringBuilder();
			if (assignedText != null)
			{
				fullText.append(assignedText);
			}
			
			if (dupsText != null)
			{
				if (assignedText != null)
				{
					fullText.append("\n\n"); // new line if we added a bit from seg 1
				}
				fullText.append(dupsText);
				fullText.append("\n\nSave anyway?");
			}
			
			// Items already on the target are only reported. A question is asked only when
			// duplicates would be created. For example, counts of 2 and 1 give both paragraphs
			// followed by "Save anyway?".
			if (dupsText == null)
			{
				// Only one option that is informational, so use alert()
				model.alert(fullText.toString());
				return true;
			}
			else
			{
				try
				{
					// A normal return means the user agreed. Canceling arrives as
					// ModelRunCanceledException, and returning false stops the add.
					model.confirm(fullText.toString());
					return true;
				}
				catch (ModelRunCanceledException e)
				{
					return false;
				}
			}
		}
	}
	
}
