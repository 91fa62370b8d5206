/*
 * An action group that holds at most one filter, since each addFilter replaces the list. It counts
 * as changing the photo once a filter is set and returns the auto-effects layout as its type.
 */
package com.peldevia.PhotoEditor;

import com.peldevia.PhotoEditor.filters.Filter;
import com.peldevia.editor.R;

public class AutoGroup extends ActionGroup
{
	@Override
	public int getActionType()
	{
		return R.layout.photoeditor_effects_auto;
	}

	@Override
	public void processAction(Photo inPhoto, Photo outPhoto)
	{
		// With one filter the loop runs once; for any later filter, inPhoto.swap(outPhoto) is
		// called first.
		for (int i = 0; i < mFilterList.size(); i++)
		{
			if (i != 0)
				inPhoto.swap(outPhoto);
			mFilterList.get(i).process(inPhoto, outPhoto);
		}
	}

	public void addFilter(Filter filter)
	{
		mFilterList.clear();
		mFilterList.add(filter);
	}

	@Override
	public void cleanup()
	{
	}

	public void updateHistogram(Photo photo)
	{
	}

	@Override
	public boolean isChangePhoto()
	{
		return mFilterList.size() > 0;
	}
}
