/*
 * Builds the GearVR Framework scene for the home gallery: on init it surrounds the viewer with a
 * textured skybox sphere, hooks a touch handler and a cursor to whichever controller the input
 * manager selects, and places the MainFrmGallery eight units in front of the camera. The skybox
 * image comes from a configured file when a path is set, the file exists and external storage is
 * mounted; when no path is set, or loading throws, one of three bundled images is chosen at
 * random. The first frame step pauses three seconds and then resets the camera rig, and the back
 * button resets it again. The GVRContext is held in a static field set by onInit, and the skybox
 * and cursor methods read it, so they need onInit to have run first.
 */
package com.zenvetra.vr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.Util;
import com.zenvetra.MainFrm;
import com.zenvetra.Settings;

import java.io.File;
import java.security.SecureRandom;

import org.gearvrf.GVRAndroidResource;
import org.gearvrf.GVRBitmapImage;
import org.gearvrf.GVRContext;
import org.gearvrf.GVRMain;
import org.gearvrf.GVRPicker;
import org.gearvrf.GVRScene;
import org.gearvrf.GVRSceneObject;
import org.gearvrf.GVRTexture;
import org.gearvrf.ITouchEvents;
import org.gearvrf.io.GVRCursorController;
import org.gearvrf.io.GVRInputManager;
import org.gearvrf.scene_objects.GVRSphereSceneObject;
import org.gearvrf.scene_objects.GVRViewSceneObject;

public class EventsMain extends GVRMain {
    private static final String TAG = "EventsMain";

    /**
     * Static and shared with the anonymous listeners; it is assigned at the start of onInit,
     * before anything reads it.
     */
    private static GVRContext context;

    private GVRScene mainScene;
    private GVRSphereSceneObject mSkybox;
    public static  MainFrmGallery homeScreenGallery;

    private GVRCursorController mCursorController;
    private GVRSceneObject mLabelCursor;
    private GVRSceneObject mCurrentContainer;
    private GVRSceneObject mCurrentCursor;
    private MainFrmGallery mGallery;
    private static final float QUAD_X =  1.0f;
    private static final float QUAD_Y =  1.0f;
    private static final float SCALE = 200.0f;
    private static final float DEPTH = -2.0f;
    private static float WIDTH_VIDEO_PLAYER = 10.0f;
    /**
     * Negative, so -CURSOR_DEPTH gives a cursor distance of 8, and CURSOR_DEPTH*0.1f gives -0.8
     * for each side of the cursor quad.
     */
    private static float CURSOR_DEPTH = -8.0f;
    private static final int KEY_EVENT = 1;
    private static final int MOTION_EVENT = 2;
    /**
     * Counts onStep calls so that the delayed reset runs only on the first frame step.
     */
    int count = 0;
    private GVRSceneObject mParentCursor;
    private GVRViewSceneObject layoutSceneObject;

    public EventsMain() {}

    @Override
    public void onInit(GVRContext gvrContext) throws Throwable {
        context = gvrContext;
        mainScene = context.getMainScene();
        // Without shared preferences the null path makes addSkyBoxSphere use a bundled wallpaper.
        if (Settings.sharedPref != null) {
            addSkyBoxSphere(Settings.sharedPref.environmentFilePath());
        } else {
            addSkyBoxSphere(null);
        }
        /*
         * Initializing the cursor controller.
         */
        initCursorController();
        // The gallery is added after the skybox and the controller listener are in place.
        createGallery();   //Creating home gallery
    }

    @Override
    public void onStep() {
        // onStep is called every frame; count goes from 0 to 1 on the first call, so the 3000 ms
        // pause and the reset happen once, and the pause blocks whichever thread calls onStep.
        if (count < 1) {
            Logger.logInfo("ResetView ~ OnStep");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            resetView(getGVRContext());
            count++;
        }
    }

    /**
     * Shared by the scene's event receiver and each selected controller; only touch start and
     * motion outside are logged, and the other callbacks keep DefaultTouchEvent's empty bodies.
     */
    private ITouchEvents mTouchHandler = new DefaultTouchEvent(){
        @Override
        public void onTouchStart(GVRSceneObject gvrSceneObject, GVRPicker.GVRPickedObject gvrPickedObject) {
            Logger.logInfo("gvrSceneObject:" + gvrSceneObject + "gvrPickedObject:" + gvrPickedObject);
        }

        @Override
        public void onMotionOutside(GVRPicker gvrPicker, MotionEvent motionEvent) {
            Logger.logInfo("gvrPicker:" + gvrPicker + "motionEvent:" + motionEvent);
        }
    };

    private void resetView(GVRContext gvrContext){
        try {
            // Exceptions are logged so that a failed reset does not escape into frame or
            // back-press handling.
            gvrContext.getMainScene().getMainCameraRig().reset();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private void createGallery() {
        /*------------------------------------- home screen gallery -----------------------------------------*/
        mGallery = new MainFrmGallery(getGVRContext());
        // Published through MainFrm's static field so code outside this class can reach the live
        // gallery.
        MainFrm.homeScreenGallery = mGallery;
        // A Z of -8 puts the gallery 8 units in front of the default camera, at the same distance
        // the cursor is given.
        mGallery.getTransform().setPositionZ(-8f);
        /*
         * Add the gallery to the scene
         */
        mainScene.addSceneObject(mGallery);
        mCurrentContainer = mGallery;
    }

    public void addSkyBoxSphere(String wallpaperFile) {
        try {
            // A null or empty path skips the file and goes straight to a bundled wallpaper.
            if (!Util.isNullOrEmpty(wallpaperFile)) {
                // Waits 5 s before reading the file; an interruption of this wait lands in the
                // catch and falls back to a bundled wallpaper.
                Thread.sleep(5000);
                File wallpaper = new File(wallpaperFile);
                // The texture is loaded and the sphere added only when external storage is mounted
                // and the file exists.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                        && wallpaper.exists()) {

                    GVRTexture wallpaperTexture = context.getAssetLoader().loadTexture(new GVRAndroidResource(wallpaper));
                    // 72 stacks and 144 slices; facingOut false puts the texture on the inner
                    // surface, where the viewer inside the sphere sees it.
                    mSkybox = new GVRSphereSceneObject(context, 72, 144, false, wallpaperTexture);
                    mSkybox.setName("sphere");
                    // Scaled by 200 on each axis, so the sphere encloses the gallery at distance 8
                    // and the cursor.
                    mSkybox.getTransform().setScale(SCALE, SCALE, SCALE);
                    mainScene.addSceneObject(mSkybox);
                }
            } else {
                setDefaultWallpaper();
            }
        } catch (Exception e) {
            // Any exception on the file path, including a failed texture load, ends in the random
            // bundled wallpaper instead.
            Logger.logInfo("Exception occured while setting the page...");
            Logger.logInfo("Falling back to default wallpaper...");
            setDefaultWallpaper();
        }
    }

    private void setDefaultWallpaper() {
        try {
            SecureRandom secureRandom = new SecureRandom();
            // Gives index 0, 1 or 2.
            int wallpaperIndex = secureRandom.nextInt(3);
            // The random index picks one of these three resources, so the default skybox can
            // differ between launches.
            int[] wallpaper = {R.raw.skybox_a, R.raw.skybox_b, R.raw.skybox_c};

            GVRTexture wallpaperTexture = context.getAssetLoader().loadTexture(new GVRAndroidResource(context, wallpaper[wallpaperIndex]));
            mSkybox = new GVRSphereSceneObject(context, 72, 144, false, wallpaperTexture);
            mSkybox.setName("sphere");
            mSkybox.getTransform().setScale(SCALE, SCALE, SCALE);
            mainScene.addSceneObject(mSkybox);
        } catch (Exception e) {
            // If loading the bundled texture fails, the stack trace is printed and the scene gets
            // no skybox.
            e.printStackTrace();
        }
    }
    
    private void initCursorController() {
        /*
         * If any cursor controllers are detected,
         * this callback is fired with the selected cursor controller.
         */

        mainScene.getEventReceiver().addListener(mTouchHandler);

        // The callback can fire again whenever the selected controller changes; each time,
        // createCursor builds a new cursor tree and replaces the cursor and label fields.
        context.getInputManager().selectController(
                new GVRInputManager.ICursorControllerSelectListener() {
                    @Override
                    public void onCursorControllerSelected(GVRCursorController newController,
                                                           GVRCursorController oldController) {
                        /*
                         * remove old cursor controller
                         */
                        if (oldController != null) {
                            /**
                             * Remove the touch listener
                             */
                            oldController.removePickEventListener(mTouchHandler);
                        }
                        /*
                         * ..then select new one
                         */
                        mCursorController = newController;
                        /**
                         * Add the touch listener and cursor
                         */
                        newController.addPickEventListener(mTouchHandler);
                        newController.setCursor(createCursor());
                        // Negating -8 gives the positive cursor distance of 8.
                        newController.setCursorDepth(-CURSOR_DEPTH);
                        newController.setCursorControl(GVRCursorController.CursorControl.PROJECT_CURSOR_ON_SURFACE);
                    }
                });
    }

    /*
     * Create cursor
     */
    private GVRSceneObject createCursor() {

        // Must run first, because mLabelCursor is added as a child of the parent further down.
        createLabel();

        mCurrentCursor =
                new GVRSceneObject(
                        context,
                        context.createQuad(CURSOR_DEPTH*0.1f, 0.1f*CURSOR_DEPTH),
                        context.getAssetLoader().loadTexture(
                                new GVRAndroidResource(context, R.raw.cursor)
                        )
                );


        // With depth testing off and rendering order 4000, the cursor is drawn late and over the
        // scene, so the gallery and skybox never hide it.
        mCurrentCursor.getRenderData().setDepthTest(false);
        mCurrentCursor.getRenderData().setRenderingOrder(4000);
        // An empty parent groups the cursor image and the label, so the controller moves both as
        // one object.
        mParentCursor = new GVRSceneObject(context);
        mParentCursor.addChildObject(mCurrentCursor);
        mParentCursor.addChildObject(mLabelCursor);
        return mParentCursor;
    }


    private void createLabel() {
        // With WIDTH_VIDEO_PLAYER at 10, the label quad is 10*0.01*1.2 = 0.12 wide and 10*0.01 =
        // 0.1 high.
        mLabelCursor = new GVRSceneObject(context,
                 WIDTH_VIDEO_PLAYER*0.01f*1.2f, WIDTH_VIDEO_PLAYER*0.01f);

    }


    @Override
    public boolean onBackPress() {
        Logger.logInfo("Resetting View...OnBackPressed");
        resetView(getGVRContext());
        // False reports the press as not consumed, after the view has been reset.
        return false;
    }

    @Override
    public GVRTexture getSplashTexture(GVRContext gvrContext) {
        // The logo drawable is decoded into a bitmap and wrapped in a texture for the startup
        // splash.
        Bitmap bitmap = BitmapFactory.decodeResource(gvrContext.getContext().getResources(), R.drawable.surelock_logo_new);
        GVRTexture texture = new GVRTexture(gvrContext);
        texture.setImage(new GVRBitmapImage(gvrContext, bitmap));
        return  texture;
    }
    /**
     * Exposes the framework context that GVRMain holds, so callers outside this class can use it.
     */
    public GVRContext getGvrcontext() {
        return  getGVRContext();
    }
}
