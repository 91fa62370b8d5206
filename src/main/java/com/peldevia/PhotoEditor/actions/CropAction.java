/*
 * Holds the crop rectangle shared by the crop actions and stores it in an unrotated, unflipped
 * form. setCropBound takes a bound as seen under the current rotation and flip, undoes the flip
 * and then the rotation, and stores the result. getCropBound reapplies the rotation and then the
 * flip to give the bound back in view space. setRotateAngle and setFlip should come first, so that
 * both conversions use the current state. cleanState resets everything, and copy duplicates
 * another action's state.
 */
package com.peldevia.PhotoEditor.actions;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

public abstract class CropAction extends EffectAction {
	public static final int CROP_TYPE_NONE=0;
	public static final int CROP_TYPE_FREE=1;
	public static final int CROP_TYPE_11=2;
	public static final int CROP_TYPE_23=3;
	public static final int CROP_TYPE_32=4;
	public static final int CROP_TYPE_57=5;
	public static final int CROP_TYPE_75=6;
	public static final int CROP_TYPE_9_16=7;
	public static final int CROP_TYPE_16_9=8;
	public static final int CROP_TYPE_34=9;
	public static final int CROP_TYPE_43=10;
	/**
	 * Holds one of the CROP_TYPE constants.
	 */
	protected int cropType;

	private int lastAngle = 0;//裁剪前旋转角度
	private int lastVFlip=0;//裁剪前纵向翻转
	private int lastHFlip=0;//裁剪前横向翻转
	protected RectF lastCropBounds=null;//最后记录的已经转正过的裁剪边框
	protected RectF rotateCropBounds=null;//最后执行时状态下的裁剪边框
	private boolean mUpdateOriginal = true;

	public CropAction(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCropType(){
		return cropType;
	}

	public RectF getLastCropBounds() {
		return this.getCropBound();
	}

	public RectF getOriginalCropBound(){
		return this.lastCropBounds;
	}

	public void setCropBound(RectF cb){
		// The bound as given is also kept, so updateOriginalBounds can convert it again later.
		this.rotateCropBounds=new RectF(cb);
		if(this.lastCropBounds!=null){
			Log.v("CropAction", lastCropBounds.toString());
		}
		// The undo order is flip first, then rotate by the negated angle, which reverses
		// getCropBound's order. Each flip is its own inverse.
		this.lastCropBounds=new RectF(setFlipRectF(cb, this.lastVFlip, this.lastHFlip));
		this.lastCropBounds=new RectF(setRotateRectF(lastCropBounds, -this.lastAngle));
	}

	public RectF getCropBound(){
		if(this.lastCropBounds==null){
			return null;
		}else{
			// Works on a copy, because setRotateRectF shifts the rectangle it is given in place.
			RectF orgBound=new RectF(lastCropBounds);
			RectF mRect = setRotateRectF(orgBound,this.lastAngle);
			mRect=setFlipRectF(mRect, this.lastVFlip, this.lastHFlip);
			return mRect;
		}
	}

	/**
	 * 设置旋转角度
	 * @param Angle 旋转的角度
	 */
	public void setRotateAngle(int Angle){
		this.lastAngle=Angle;
	}
	/**
	 * 设置翻转参数
	 * @param vFlip 纵向翻转
	 * @param hFlip 横向翻转
	 */
	public void setFlip(int vFlip,int hFlip){
		this.lastVFlip=vFlip;
		this.lastHFlip=hFlip;
	}


	public void updateOriginalBounds() {
		// Converts the last given bound again under the current angle and flip, but only once.
		// mUpdateOriginal stays false until cleanState resets it.
		if ((rotateCropBounds != null) && (mUpdateOriginal)) {
			setCropBound(rotateCropBounds);
		}
		mUpdateOriginal = false;
	}

	private RectF setRotateRectF(RectF mrect,int vAngle){
		RectF nRect=new RectF();
		Matrix mMatrix = new Matrix();
		// Rotates about the centre of the unit square: shift by -0.5, rotate, then shift back. For
		// 90 degrees, (0,0,0.5,1) shifts to (-0.5,-0.5,0,0.5), rotates to (-0.5,-0.5,0.5,0), and
		// ends at (0,0,1,0.5).
		mrect.bottom=(float)(mrect.bottom-0.5);
		mrect.top=(float)(mrect.top-0.5);
		mrect.left=(float)(mrect.left-0.5);
		mrect.right=(float)(mrect.right-0.5);
		mMatrix.setRotate(vAngle);
		mMatrix.mapRect(nRect,mrect);
		nRect.bottom=(float)(nRect.bottom+0.5);
		nRect.top=(float)(nRect.top+0.5);
		nRect.left=(float)(nRect.left+0.5);
		nRect.right=(float)(nRect.right+0.5);
		return nRect;
	}

	private RectF setFlipRectF(RectF mrect, int verticalFlip,int HorizonFlip){
		Matrix hMatrix = new Matrix();
		Matrix vMatrix = new Matrix();
		// Maps x to 1-x, mirroring within the unit square; vMat below maps y to 1-y. mapRect keeps
		// left below right, so (0.2,0,0.5,1) becomes (0.5,0,0.8,1).
		float[] hMat = new float[] {
				-1, 0, 1, 
				0, 1, 0, 
				0, 0, 1 };
		hMatrix.setValues(hMat);
		float[] vMat = new float[] {
				1, 0, 0, 
				0, -1, 1, 
				0, 0, 1 };
		vMatrix.setValues(vMat);
		// A count with remainder 1 flips, while 0 or 2 leaves the rectangle alone. The rectangle
		// passed in is changed and then returned.
		if(verticalFlip%2==1){
			vMatrix.mapRect(mrect);
		}
		if(HorizonFlip%2==1){
			hMatrix.mapRect(mrect);
		}
		return mrect;
	}

	public void setCropType(int action_code){
		this.cropType=action_code;
	}


	public void cleanState() {
		lastAngle = 0;
		lastVFlip=0;
		lastHFlip=0;
		mUpdateOriginal = true;
		lastCropBounds=null;
		rotateCropBounds=null;
	}

	/**
	 * Bounds are copied into new RectF objects, so the two actions share no rectangle. A null
	 * bound on the source leaves this action's bound as it was.
	 */
	public void copy(CropAction action) {
		lastAngle = action.lastAngle;
		lastVFlip = action.lastVFlip;
		lastHFlip = action.lastHFlip;
		mUpdateOriginal = action.mUpdateOriginal;
		if (action.lastCropBounds != null)
			this.lastCropBounds = new RectF(action.lastCropBounds);
		if (action.rotateCropBounds != null)
			this.rotateCropBounds = new RectF(action.rotateCropBounds);
	}

}
