/*
 * Tracks the net effect of a run of 90-degree rotations and flips as a permutation of four corner
 * labels, then renders it in one pass. addFilter folds each rotate or flip into lastEndValue by
 * moving bytes. getDegreeValue turns the eight arrangements into an angle plus flip flags, and
 * processAction rotates into an intermediate photo, then flips into output.
 */
package com.peldevia.PhotoEditor;

import com.peldevia.PhotoEditor.filters.Filter;
import com.peldevia.PhotoEditor.filters.FlipFilter;
import com.peldevia.PhotoEditor.filters.RotateFilter;

public class RotateGroup extends ActionGroup {
	private RotateFilter mRotateFilter;

	private FlipFilter mFlipFilter;

	public RotateGroup() {
		mRotateFilter = new RotateFilter();
		mFlipFilter = new FlipFilter();
	}

	int rotateDegree = 0;

	int hFlipDegree = 0;

	int vFlipDegree = 0;

	int lastRotateDegree = 0;

	private final int D_1 = 1;

	private final int D_2 = 2;

	private final int D_3 = 3;

	private final int D_4 = 4;

	int saveValue = D_1 | D_2 << 8 | D_3 << 16 | D_4 << 24;

	// Four corner labels packed one per byte; rotations and flips permute the bytes.
	int lastEndValue = D_1 | D_2 << 8 | D_3 << 16 | D_4 << 24;

	boolean bChange = false;

	/**
	 * Every arrangement the four byte moves can reach from the start value has a case; a value
	 * with no case keeps the previous angle and flags.
	 */
	private void getDegreeValue() {
		switch (lastEndValue) {
		case D_2 | D_1 << 8 | D_4 << 16 | D_3 << 24:
			rotateDegree = 0;
			hFlipDegree = 1;
			vFlipDegree = 0;
			break;
		case D_2 | D_3 << 8 | D_4 << 16 | D_1 << 24:
			rotateDegree = -90;
			hFlipDegree = 0;
			vFlipDegree = 0;
			break;

		case D_4 | D_3 << 8 | D_2 << 16 | D_1 << 24:
			rotateDegree = 0;
			hFlipDegree = 0;
			vFlipDegree = 1;
			break;
		case D_4 | D_1 << 8 | D_2 << 16 | D_3 << 24:
			rotateDegree = 90;
			hFlipDegree = 0;
			vFlipDegree = 0;
			break;

		case D_3 | D_2 << 8 | D_1 << 16 | D_4 << 24:
			rotateDegree = 90;
			hFlipDegree = 0;
			vFlipDegree = 1;
			break;
		case D_3 | D_4 << 8 | D_1 << 16 | D_2 << 24:
			rotateDegree = -180;
			hFlipDegree = 0;
			vFlipDegree = 0;
			break;
		case D_1 | D_4 << 8 | D_3 << 16 | D_2 << 24:
			rotateDegree = 90;
			hFlipDegree = 1;
			vFlipDegree = 0;
			break;
		case D_1 | D_2 << 8 | D_3 << 16 | D_4 << 24:
			rotateDegree = 0;
			hFlipDegree = 0;
			vFlipDegree = 0;
			break;
		default:

		}
	}

	/**
	 * Moves the top byte to the bottom: 0x04030201 becomes 0x03020104, the case read as a
	 * 90-degree rotation.
	 */
	private void rotate90() {
		int temp = (lastEndValue & 0xff000000) >> 24;
		lastEndValue <<= 8;
		lastEndValue |= temp;
	}

	private void rotate_90() {
		int temp = lastEndValue & 0xff;
		lastEndValue >>= 8;
		lastEndValue |= temp << 24;
	}

	/**
	 * Swaps the bytes within each 16-bit half and exchanges the halves: 0x04030201 becomes
	 * 0x01020304.
	 */
	private void verticalFlip() {
		int temp1 = lastEndValue & 0xffff;
		int temp2 = lastEndValue >> 16;
		temp1 = temp1 >> 8 | (temp1 & 0xff) << 8;
		temp2 = temp2 >> 8 | (temp2 & 0xff) << 8;
		lastEndValue = temp1 << 16 | temp2;
	}

	/**
	 * Swaps the bytes within each half but keeps the halves in place: 0x04030201 becomes
	 * 0x03040102.
	 */
	private void horizontalFlip() {
		int temp1 = lastEndValue & 0xffff;
		int temp2 = lastEndValue >> 16;
		temp1 = temp1 >> 8 | (temp1 & 0xff) << 8;
		temp2 = temp2 >> 8 | (temp2 & 0xff) << 8;
		lastEndValue = temp2 << 16 | temp1;
	}

	@Override
	public void cleanup() {

	}

	@Override
	public int getActionType() {
		return 0;
	}

	@Override
	public void processAction(Photo input, Photo output) {
		getDegreeValue();
		Photo tempPhoto = null;
		// -180 % 180 is 0, so only ±90 swaps the sizes; a 640x480 input turned 90 degrees needs a
		// 480x640 temp.
		if (rotateDegree % 180 == 0) {
			tempPhoto = Photo.create(input.width(), input.height());
		} else {
			tempPhoto = Photo.create(input.height(), input.width());
		}

		mRotateFilter.setAngle(rotateDegree);
		mRotateFilter.process(input, tempPhoto);

		mFlipFilter.setFlip(hFlipDegree == 0 ? false : true,
				vFlipDegree == 0 ? false : true);
		mFlipFilter.process(tempPhoto, output);
		tempPhoto.clear();
	}

	@Override
	public void addFilter(Filter item) {
		// The filter itself is not kept; only the packed arrangement changes. Direction 0 flips
		// horizontally and any other value vertically; degree 90 turns one way and any other value
		// the other way.
		if (item instanceof FlipFilter) {
			int direction = ((FlipFilter) item).getDirection();
			if (direction == 0) {
				horizontalFlip();
			} else {
				verticalFlip();
			}
		} else if (item instanceof RotateFilter) {
			int degree = ((RotateFilter) item).getDegree();
			if (degree == 90) {
				rotate90();
			} else {
				rotate_90();
			}
		}
	}

	@Override
	public boolean isChangePhoto() {
		return false;
	}
}
