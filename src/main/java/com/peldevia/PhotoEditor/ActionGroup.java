/*
 * Base for one undoable edit step that owns a list of filters and turns an input photo into an
 * output photo; subclasses decide how filters are added, run and released.
 */
package com.peldevia.PhotoEditor;

import com.peldevia.PhotoEditor.filters.Filter;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionGroup {
	protected List<Filter>	mFilterList	= new ArrayList<Filter>();

	public abstract void processAction(Photo input, Photo output);

	public abstract int getActionType();

	public abstract void addFilter(Filter filter);

	public abstract boolean isChangePhoto();

	public abstract void cleanup();

	public void clearList() {
		mFilterList.clear();
	}
}
