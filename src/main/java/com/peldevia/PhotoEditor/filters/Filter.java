package com.peldevia.PhotoEditor.filters;

import com.peldevia.PhotoEditor.Photo;

/**
 * One image operation. process() reads src and writes dst, resizing dst when the result has
 * another size.
 */
public abstract class Filter {
	public abstract void process(Photo src, Photo dst);
}
