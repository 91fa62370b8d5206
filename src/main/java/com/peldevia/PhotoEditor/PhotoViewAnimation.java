/*
 * Animates a PhotoView in two ways: a zoom that walks the shown rectangle from a source region to
 * a destination region, and a fade that lowers then raises alpha while swapping the animation
 * photo. mapSpecifiedRect turns photo-relative rectangles into view-relative ones for the zoom.
 * The zoom runs on a new Thread and hands each frame to the view through queue. The fade is posted
 * to a Handler and sends each alpha level through queueEvent. mAlphaThreadRunning is shared
 * between startAlphaAnimation and the fade loop, so a new fade makes a running loop break at its
 * next step.
 */
package com.peldevia.PhotoEditor;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;

public class PhotoViewAnimation
{
    /**
     * Bound to the Looper of the thread that builds this object, so the fade runnable posted here
     * runs on that thread, sleeps included.
     */
    Handler mH = new Handler();

    AnimationAlphaThread mAlphaThread;

    AnimationScaleThread mScaleThread;

    boolean mAlphaThreadRunning = false;

    PhotoView photoView;

    PhotoViewAnimation(PhotoView view)
    {
        mAlphaThread = new AnimationAlphaThread();
        mScaleThread = new AnimationScaleThread();
        photoView = view;
    }

    private void setScalePhoto(RectF rect, final Photo photo, final boolean bRefresh)
    {
        // Copied because the scale loop reuses one temp rect for all frames; without the copy a
        // queued frame could draw a later frame's bounds.
        final RectF newRect = new RectF(rect);
        photoView.queue(new Runnable()
        {
            @Override
            public void run()
            {
                if (photo != null)
                {
                    photoView.setPhoto(photo, bRefresh);
                }
                photoView.scalePhoto(newRect);
            }
        });
    }

    /**
     * Maps srcRect from fractions of the photo to fractions of the view by first fitting the whole
     * photo into the view with CENTER scaling. Example: a 1000x500 view and a 200x200 photo fit as
     * 500x500, so left 0 gives 0*500/1000 + 500/2000 = 0.25 and right 1 gives 0.75, while top and
     * bottom stay as they are. Both view sizes divide, so the view must already be laid out.
     */
    public void mapSpecifiedRect(RectF srcRect, RectF dstRect, Photo photo)
    {
        int h1 = photoView.getHeight();
        int w1 = photoView.getWidth();

        RectF newRect = new RectF(0, 0, photo.width(), photo.height());

        Matrix matrix = new Matrix();
        RectF rectF = new RectF();
        // An empty photo rect makes setRectToRect return false and leaves rectF empty, so every
        // edge comes out as 0.5.
        if (matrix.setRectToRect(newRect, new RectF(0, 0, photoView.getWidth(), photoView.getHeight()),
                Matrix.ScaleToFit.CENTER))
        {
            matrix.mapRect(rectF, newRect);
        }

        dstRect.left = srcRect.left * rectF.width() / w1 + (w1 - rectF.width()) / (2 * w1);
        dstRect.right = 1 - ((1 - srcRect.right) * rectF.width() / w1 + (w1 - rectF.width()) / (2 * w1));
        dstRect.top = srcRect.top * rectF.height() / h1 + (h1 - rectF.height()) / (2 * h1);
        dstRect.bottom = 1 - ((1 - srcRect.bottom) * rectF.height() / h1 + (h1 - rectF.height()) / (2 * h1));
    }

    /**
     * The view is switched to the source framing at once on the calling thread; the background
     * thread then walks to the destination framing.
     */
    public void startRectAnimation(RectF sourceRect, Photo customSrcPhoto, RectF destRect,
                                   Photo customDstPhoto)
    {
        RectF sourceFinalRect = new RectF();
        mapSpecifiedRect(sourceRect, sourceFinalRect, customSrcPhoto);

        RectF destFinalRect = new RectF();
        mapSpecifiedRect(destRect, destFinalRect, customDstPhoto);

        photoView.setAnimationPhoto(customDstPhoto);

        photoView.scalePhoto(sourceFinalRect);
        mScaleThread = new AnimationScaleThread();
        mScaleThread.setRectInfo(sourceFinalRect, destFinalRect, customDstPhoto);
        // Each call starts a new thread on its own runnable, so overlapping calls do not share rect
        // fields.
        new Thread(mScaleThread).start();
    }

    public void startAlphaAnimation(Photo photo1, Photo photo2)
    {
        // Clearing the flag makes a fade already looping stop at its next check; the single
        // mAlphaThread is re-armed below, so a post not yet run uses the new photos.
        mAlphaThreadRunning = false;
        // The photo shown until now goes to the fade, which queues its clear() once the fade ends.
        Photo tempPhoto = photoView.getPhoto();
        photoView.setPhoto(photo2, true);

        photoView.setAnimationPhoto(photo1);
        mAlphaThread.setPhoto(photo1, photo2, tempPhoto);
        mH.post(mAlphaThread);
    }

    class AnimationScaleThread implements Runnable
    {
        private final int ANIMATION_STEP = 20;

        public void setRectInfo(RectF sourceRect, RectF destRect, Photo photo)
        {
            srcRect = sourceRect;
            dstRect = destRect;
            dstPhoto = photo;
        }

        RectF srcRect;

        RectF dstRect;

        Photo dstPhoto;

        @Override
        public void run()
        {
            // Each edge moves one twentieth of its distance per frame, so temp reaches dstRect, up
            // to float rounding, on the last frame.
            float topDis = (dstRect.top - srcRect.top) / ANIMATION_STEP;
            float bottomDis = (dstRect.bottom - srcRect.bottom) / ANIMATION_STEP;
            float leftDis = (dstRect.left - srcRect.left) / ANIMATION_STEP;
            float rightDis = (dstRect.right - srcRect.right) / ANIMATION_STEP;

            RectF temp = new RectF(srcRect);

            for (int step = 0; step < ANIMATION_STEP; step++)
            {
                temp.top += topDis;
                temp.bottom += bottomDis;
                temp.left += leftDis;
                temp.right += rightDis;

                // Only the first frame sets dstPhoto on the view; later frames just rescale.
                if (step == 0)
                {
                    setScalePhoto(temp, dstPhoto, false);
                }
                else
                {
                    setScalePhoto(temp, null, false);
                }

                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // The final frame fits the whole destination photo centered, with refresh, and the
            // photo is then set again on the view's queue.
            RectF resultRect = new RectF();
            mapSpecifiedRect(new RectF(0.0f, 0.0f, 1.0f, 1.0f), resultRect, dstPhoto);

            photoView.setAnimationPhoto(null);

            setScalePhoto(resultRect, dstPhoto, true);
            photoView.queue(new Runnable()
            {
                @Override
                public void run()
                {
                    photoView.setPhoto(dstPhoto, true);
                }
            });
        }
    }

    class AnimationAlphaThread implements Runnable
    {
        private Photo clearPhoto;

        private Photo dstPhoto;

        public void setPhoto(Photo photo1, Photo photo2, Photo photo3)
        {
            dstPhoto = photo2;
            clearPhoto = photo3;
        }

        @Override
        public void run()
        {

            int step;
            mAlphaThreadRunning = true;
            // The fade-out sends 255, 245, ..., 135 (thirteen levels) and the fade-in below sends
            // 127, 137, ..., 247, so the last level queued is 247, not 255.
            for (step = 255; step >= 127; step -= 10)
            {
                if (!mAlphaThreadRunning)
                {
                    break;
                }
                final int alpha = step;
                photoView.queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        photoView.alphaPhoto(alpha);
                    }
                });

                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // At the dimmest point the animation photo becomes dstPhoto, so the fade-in shows the
            // new photo.
            photoView.setAnimationPhoto(dstPhoto);

            for (step = 127; step < 255; step += 10)
            {
                if (!mAlphaThreadRunning)
                {
                    break;
                }

                final int alpha = step;
                photoView.queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        photoView.alphaPhoto(alpha);
                    }
                });

                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            photoView.setAnimationPhoto(null);

            if (clearPhoto != null)
            {
                photoView.queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again because the field is read only when the queued event runs,
                        // by which time setPhoto may have replaced it.
                        if (clearPhoto != null)
                        {
                            clearPhoto.clear();
                        }
                    }
                });
            }

            mAlphaThreadRunning = false;
        }
    }
}
