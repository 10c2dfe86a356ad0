/*
 * Builds the GearVR Framework scene for the in-VR web view: on init it adds a skybox sphere,
 * registers a touch handler and a cursor with the selected controller, and places a
 * NixWebViewScene eight units in front of the camera. Skybox selection matches the home scene's: a
 * configured file when a path is set, the file exists and storage is mounted; a random bundled
 * image when no path is set or loading throws. Unlike the home scene, frame steps do no work and
 * the back button does not reset the view. The static GVRContext field is set by onInit and read
 * by the skybox and cursor code, so those need onInit to have run.
 */
package com.zenvetra.vr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.Util;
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

public class EventsMainWebView extends GVRMain {

    /**
     * Static and shared with the listeners below; it is assigned first in onInit.
     */
    private static GVRContext context;
    private GVRScene mainScene;
    private GVRSphereSceneObject mSkybox;

    private GVRCursorController mCursorController;
    private GVRSceneObject mLabelCursor;
    private GVRSceneObject mCurrentContainer;
    private GVRSceneObject mCurrentCursor;
    private NixWebViewScene mGallery;
    private static float WIDTH_VIDEO_PLAYER = 10.0f;
    /**
     * Negative: -CURSOR_DEPTH sets a cursor distance of 8, and CURSOR_DEPTH*0.1f gives -0.8 per
     * quad side.
     */
    private static float CURSOR_DEPTH = -8.0f;
    private static final float SCALE = 200.0f;
    private GVRSceneObject mParentCursor;

    public EventsMainWebView() {}
    @Override
    public void onInit(GVRContext gvrContext) throws Throwable {
        context = gvrContext;
        mainScene = context.getMainScene();
        // With no shared preferences the null path selects a bundled wallpaper.
        if (Settings.sharedPref != null) {
            addSkyBoxSphere(Settings.sharedPref.environmentFilePath());
        } else {
            addSkyBoxSphere(null);
        }
        /*
         * Initializing the cursor controller.
         */
        initCursorController();
        // Runs last, once the skybox and the controller listener are set up.
        createGallery();
    }

    /**
     * Attached to the scene's event receiver and to each selected controller; only touch start and
     * motion outside are logged.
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
            // A failed reset is logged and not rethrown.
            gvrContext.getMainScene().getMainCameraRig().reset();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private void createGallery() {
        /*------------------------------------- web view scene -----------------------------------------*/
        mGallery = new NixWebViewScene(getGVRContext());
        // Stored in NixWebView's static field so the activity side can reach the scene that was
        // created.
        NixWebView.webViewGallery = mGallery;
        // A Z of -8 matches the cursor distance of 8.
        mGallery.getTransform().setPositionZ(-8f);
        mainScene.addSceneObject(mGallery);
        mCurrentContainer = mGallery;
    }

    @Override
    public boolean onBackPress() {
        // False reports the back press as not consumed; no view reset happens here.
        return false;
    }

    public void addSkyBoxSphere(String wallpaperFile) {
        try {
            // A null or empty path goes straight to a bundled wallpaper.
            if (!Util.isNullOrEmpty(wallpaperFile)) {
                // A 5 s wait before the file is read; an interruption here falls back to a bundled
                // wallpaper.
                Thread.sleep(5000);
                File wallpaper = new File(wallpaperFile);
                // The sphere is built from the file only when external storage is mounted and the
                // file exists.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                        && wallpaper.exists()) {

                    GVRTexture wallpaperTexture = context.getAssetLoader().loadTexture(new GVRAndroidResource(wallpaper));
                    // facingOut false textures the inside of the 72-stack, 144-slice sphere, so it
                    // is visible from within.
                    mSkybox = new GVRSphereSceneObject(context, 72, 144, false, wallpaperTexture);
                    mSkybox.setName("sphere");
                    // Scale 200 makes the sphere enclose the scene at distance 8.
                    mSkybox.getTransform().setScale(SCALE, SCALE, SCALE);
                    mainScene.addSceneObject(mSkybox);
                }
            } else {
                setDefaultWallpaper();
            }
        } catch (Exception e) {
            Logger.logInfo("Exception occured while setting the page...");
            // Any exception on the file path leads to a random bundled wallpaper.
            Logger.logInfo("Falling back to default wallpaper...");
            setDefaultWallpaper();
        }
    }

    private void setDefaultWallpaper() {
        try {
            SecureRandom secureRandom = new SecureRandom();
            // Gives index 0, 1 or 2.
            int wallpaperIndex = secureRandom.nextInt(3);
            // One of these three resources is picked by the random index.
            int[] wallpaper = {R.raw.skybox_a, R.raw.skybox_b, R.raw.skybox_c};

            GVRTexture wallpaperTexture = context.getAssetLoader().loadTexture(new GVRAndroidResource(context, wallpaper[wallpaperIndex]));
            mSkybox = new GVRSphereSceneObject(context, 72, 144, false, wallpaperTexture);
            mSkybox.setName("sphere");
            mSkybox.getTransform().setScale(SCALE, SCALE, SCALE);
            mainScene.addSceneObject(mSkybox);
        } catch (Exception e) {
            // If the bundled texture fails to load, no skybox is added.
            e.printStackTrace();
        }
    }

    private void initCursorController() {
        /*
         * If any cursor controllers are detected,
         * this callback is fired with the selected cursor controller.
         */

        mainScene.getEventReceiver().addListener(mTouchHandler);

        // Runs again on every controller change, building a new cursor and moving the touch
        // handler from the old controller to the new one.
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
                        // Distance 8, the negated constant.
                        newController.setCursorDepth(-CURSOR_DEPTH);
                        newController.setCursorControl(GVRCursorController.CursorControl.PROJECT_CURSOR_ON_SURFACE);

                    }
                });
    }

    /*
     * Create cursor
     */
    private GVRSceneObject createCursor() {

        // Creates mLabelCursor before it is attached under the parent below.
        createLabel();

        mCurrentCursor =
                new GVRSceneObject(
                        context,
                        context.createQuad(CURSOR_DEPTH*0.1f, 0.1f*CURSOR_DEPTH),
                        context.getAssetLoader().loadTexture(
                                new GVRAndroidResource(context, R.raw.cursor)
                        )
                );


        // No depth test and rendering order 4000 keep the cursor drawn over the web view and
        // skybox.
        mCurrentCursor.getRenderData().setDepthTest(false);
        mCurrentCursor.getRenderData().setRenderingOrder(4000);
        // The parent lets the controller position the cursor image and label together.
        mParentCursor = new GVRSceneObject(context);
        mParentCursor.addChildObject(mCurrentCursor);
        mParentCursor.addChildObject(mLabelCursor);
        return mParentCursor;
    }


    private void createLabel() {

       // 0.12 wide (10*0.01*1.2) and 0.1 high.
       mLabelCursor = new GVRSceneObject(context,
                WIDTH_VIDEO_PLAYER*0.01f*1.2f, WIDTH_VIDEO_PLAYER*0.01f);

    }
    /**
     * Returns the context held by GVRMain.
     */
    public GVRContext getGvrcontext() {
        return  getGVRContext();
    }

    /**
     * Does no per-frame work, so this scene gets no delayed view reset.
     */
    @Override
    public void onStep() {

    }

    @Override
    public GVRTexture getSplashTexture(GVRContext gvrContext) {
        // Uses the app icon as the splash image, where the home scene uses a logo.
        Bitmap bitmap = BitmapFactory.decodeResource(gvrContext.getContext().getResources(), R.drawable.nix_icon);
        GVRTexture texture = new GVRTexture(gvrContext);
        texture.setImage(new GVRBitmapImage(gvrContext, bitmap));
        return  texture;
    }
}
