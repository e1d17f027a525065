/*
 * Shows one media preview in a fragment and drives image loading for it through the shared
 * PreviewCacheManager singleton. The fragment reads a PreviewInfo, position and background color
 * from its arguments and binds its views in a(View, Bundle), then either calls updateInfo directly
 * or first asks the ContentItem for its details. loadPreview shows the best image it can find: the
 * fullCache entry when isCached reports it, otherwise a tileCache or thumbCache entry. Through
 * PreviewLoadTask it also downloads what is missing while the device is connectable. The state
 * field tracks progress from LOAD_INACTIVATE through LOAD_ENQUEUE to LOAD_FINISHED and is kept in
 * saved instance state. z() cancels the three download tasks and unregisters the load listener.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.a.u;
import android.support.v4.a.z;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.fenrovex.ic.connectstation.ContentItem;
import jp.co.fenrovex.ic.connectstation.ConnectSession;
import jp.co.fenrovex.ic.connectstation.DeviceManager;
import jp.co.fenrovex.ic.connectstation.MediaItem;
import jp.co.fenrovex.ic.connectstation.MediaType;
import jp.co.fenrovex.ic.connectstation.MediaUtils;
import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.tiles.DrawReceiver;

public final class PreviewFragment extends u {

    /**
     * Load progress values, ordered so loadPreview can raise state with comparisons: 0 means
     * nothing queued, 1 means a full-size download was requested, 2 means the cached full image is
     * shown.
     */
    public static final int LOAD_INACTIVATE       = 0;
    public static final int LOAD_ENQUEUE          = 1;
    public static final int LOAD_FINISHED         = 2;

    /**
     * Host activity, cast in a(Activity) and cleared in d(); isConnectable uses it to report
     * connection errors and skips the report while it is null.
     */
    PreviewCallback listener;
    public PreviewInfo previewInfo;
    public int         position;

    /**
     * Holds the tile download started by startTileLoad when only a thumbnail is cached; while
     * non-null, loadPreview does not start another, and in this class only z() clears it.
     */
    public PreviewLoadTask cacheTask;
    /**
     * Despite its name, this holds the full-size download into fullCache from getPath(0);
     * finishPreviewLoad clears it so the next loadPreview can request it again.
     */
    public PreviewLoadTask thumbnailTask;
    /**
     * Holds the thumbCache download from getPath(2), started only when no tile or thumbnail is
     * cached; finishFallbackLoad and z() clear it.
     */
    public PreviewLoadTask fallbackTask;

    /**
     * One of the LOAD_* values; d(Bundle) saves it under "state".
     */
    int state = LOAD_INACTIVATE;

    public PreviewView     previewView;
    ImageView  swipingView;
    public ImageView  thumbnailView;
    ProgressBar     duringView;
    private FrameLayout movieInfoView;
    private TextView     commentView;
    private ImageView    movieIconView;
    private TextView     movieTimeView;
    private View         bottomBarSizeView;

    /**
     * Fit-center matrix for swipingView, set by showSwipeView and reset to null whenever the swipe
     * view is hidden or rebound.
     */
    Matrix swipeMatrix;
    /**
     * Holds the Y translation read by getMatrixScaleY, not a scale factor.
     */
    float  swipeScale;

    private int backgroundColor;

    /**
     * Registered in PreviewCacheManager.activeTasks by a(Bundle) and removed by z(), so it only
     * receives load events while the fragment is alive.
     */
    private final LoadListener previewListener = new TileLoadStateHandler( this );

    @Override
    public final void a( Activity activity ) {
        super.a( activity );

        // The host activity must implement PreviewCallback; any other activity fails fast here
        // rather than on a later error report.
        if ( !( activity instanceof PreviewCallback ) ) {

            throw new RuntimeException( "must implement OnFragmentInteractionListener" );
        }

        listener = (PreviewCallback) activity;
    }


    @Override
    public final void a( Bundle savedInstanceState ) {
        super.a( savedInstanceState );

        PreviewCacheManager.getInstance().activeTasks.add( previewListener );
    }

    @Override
    public final void a( View view, Bundle savedInstanceState ) {
        super.a( view, savedInstanceState );

        // Reads the same three keys that newInstance stores; without arguments, previewInfo stays
        // null and setup stops at the next null check.
        Bundle arguments = this.h();
        if ( arguments != null ) {

            previewInfo = arguments.getParcelable( "previewInfo" );
            position  = arguments.getInt( "position" );
            backgroundColor = arguments.getInt( "backgroundColor" );
        }

        if ( savedInstanceState != null ) {

            state = savedInstanceState.getInt( "state", 0 );
        }

        // Stops when there is no view or no preview; every later step dereferences previewInfo.
        if ( view == null || previewInfo == null ) { return; }

        previewView     = (PreviewView) view.findViewById( R.id.previewView );
        swipingView     = (ImageView) view.findViewById( R.id.previewSwiping );
        thumbnailView   = (ImageView) view.findViewById( R.id.previewThumbnail );
        duringView      = (ProgressBar) view.findViewById( R.id.previewDuring );
        movieInfoView   = (FrameLayout) view.findViewById( R.id.previewMovieInfo );
        commentView     = (TextView) view.findViewById( R.id.previewComment );
        movieTimeView   = (TextView) view.findViewById( R.id.previewMovieTime );
        movieIconView   = (ImageView) view.findViewById( R.id.previewMovieIcon );
        bottomBarSizeView = view.findViewById( R.id.previewBottomBarSizeView );

        // All nine views are required; if the layout lacks any of them, nothing is loaded and no
        // listeners are attached.
        if ( previewView == null || swipingView == null || thumbnailView == null ||
             duringView == null || movieInfoView == null || commentView == null ||
             movieTimeView == null || movieIconView == null || bottomBarSizeView == null ) {

            return;
        }

        BitmapLoadTask bitmapTask = new BitmapLoadTask( this );
        // Runs on the shared thread pool instead of AsyncTask's default serial executor, so this
        // bitmap task does not queue behind other AsyncTasks.
        bitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PreviewInfo[]{ previewInfo });

        previewView.setZOrderOnTop( false );
        previewView.setZOrderMediaOverlay( false );
        // drawReceiver is detached again in g(), before previewView is dropped.
        previewView.setDrawReceiver( drawReceiver );
        duringView.setVisibility( View.VISIBLE );
        thumbnailView.setImageBitmap( null );
        thumbnailView.setVisibility( View.VISIBLE );
        thumbnailView.setBackgroundColor( backgroundColor );
        swipeMatrix = null;
        swipeScale = 0;
        // setImageAlpha takes 0 to 255, so 127 draws the swipe image at about half opacity.
        swipingView.setImageAlpha( 127 );
        swipingView.setImageBitmap( null );
        swipingView.setVisibility( View.INVISIBLE );
        commentView.setVisibility( View.GONE );
        movieInfoView.setVisibility( View.GONE );
        // Starts the freshly bound views from LOAD_INACTIVATE; loadPreview raises the state from
        // here.
        state = 0 ;

        updateBottomBar();

        previewView.setOnTouchListener( new PreviewTouchListener( this ) );
        // A remote preview already holds its details, so the text and movie info can be shown
        // straight away.
        if ( previewInfo.isRemote ) {
            new StringBuilder( "[" ).append( previewInfo.key ).append( "], mPreviewInfo.isAcquiredInfo()=true" );
            updateInfo();
        }
        else {
            new StringBuilder( "[" ).append( previewInfo.key ).append( "], mPreviewInfo.isAcquiredInfo()=false" );

            PreviewInfo info = previewInfo;
            DoneListener callback = new PreviewUpdateListener( this );
            new StringBuilder( "[S]PreviewInfo#update() mIsAcquired=" ).append( info.isRemote );
            ContentItem item = info.getItem();
            if ( item != null ) {

                // 情報取得済みならそのまま反映し、未取得なら取得を依頼する
                if ( item.hasResources() ) {

                    info.updateFrom( item );
                    callback.onDone();
                }
                else {

                    // The item has no resources yet, so InfoCallback receives the lookup result
                    // together with the info, the item and the done callback.
                    item.checkExists( new InfoCallback( info, item, callback ) );
                }
            }
        }
    }

    @Override
    public final void d( Bundle outState ) {
        super.d( outState );

        // Writes the value that a(View, Bundle) reads back, under the same "state" key.
        if ( outState != null ) {

            outState.putInt( "state", state );
        }
    }

    @Override
    public final void x() {
        super.x();

        if ( previewView != null ) {

            previewView.resume();
        }
    }

    @Override
    public final void y() {
        super.y();

        if ( previewView != null ) {

            previewView.pause();
        }

        // Pausing also hides the swipe overlay and drops its matrix, so a stale overlay is not
        // shown on return.
        resetSwipeView();
    }

    @Override
    public final void g() {
        super.g();

        if ( previewView != null ) {

            // Detaches the draw receiver before previewView is released, so the view keeps no
            // callback into this fragment.
            previewView.setDrawReceiver( null );
            previewView.destroyDrawingCache();
            previewView = null;
        }
    }

    @Override
    public final void d() {
        super.d();
        listener = null;
    }

    @Override
    public final void z() {
        super.z();

        // All three downloads are cancelled with interruption allowed and their fields nulled, so
        // a late result finds no task to complete.
        if ( thumbnailTask != null ) {

            thumbnailTask.cancel( true );
            thumbnailTask = null;
        }

        if ( cacheTask != null ) {

            cacheTask.cancel( true );
            cacheTask = null;
        }

        if ( fallbackTask != null ) {

            fallbackTask.cancel( true );
            fallbackTask = null;
        }

        if ( swipingView != null ) {

            swipingView.setImageBitmap( null );
            swipingView = null;
        }

        if ( thumbnailView != null ) {

            thumbnailView.setImageBitmap( null );
            thumbnailView = null;
        }

        if ( movieIconView != null ) {

            movieIconView.setImageBitmap( null );
            movieIconView = null;
        }

        // Undoes the registration made in a(Bundle).
        PreviewCacheManager.getInstance().activeTasks.remove( previewListener );
    }

    //==============================================================================================
    // 情報表示
    //==============================================================================================
    final void updateInfo() {

        // Every view this method writes to must still be bound; after z() clears movieIconView,
        // the method returns without loading.
        if ( previewInfo == null || commentView == null ||
                movieIconView == null || movieTimeView == null || movieInfoView == null ) {

            return;
        }

        // Loads the image before the text so the picture request starts as early as possible.
        loadPreview();

        ContentItem item = previewInfo.getItem();

        // The comment text is taken from item.url; a null or empty value hides the comment view.
        String comment = ( item != null ? item.url : null );
        if ( comment != null && comment.length() > 0 ) {

            commentView.setText( comment );
            commentView.setVisibility( View.VISIBLE );
        }
        else {
            commentView.setVisibility( View.GONE );
        }

        String movieTime = null;

        PreviewInfo info 		   = previewInfo;
        ContentItem contentItem    = info.getItem();
        MediaItem mediaItem        = info.getLocalItem();

        // For a video item, contentItem.type is parsed as hours:minutes:seconds followed by a dot,
        // so "1:02:03.5" gives 1, 2 and 3. If any separator is missing, all three stay 0, and a
        // non-numeric part makes Integer.valueOf throw NumberFormatException.
        if ( contentItem != null && contentItem.hasVideo() ) {

            String duration = contentItem.type;
            int duringTime = 0;
            int duringMinute = 0;
            int duringSecond = 0;

            if ( duration != null ) {

                int dotPos    = duration.indexOf( ":" );
                int starPos   = duration.indexOf( ":", dotPos+1 );
                int marksPos  = duration.indexOf( ".", starPos+1 );

                if ( dotPos >= 0 && starPos >= 0 && marksPos >= 0 ) {

                    duringTime   = Integer.valueOf( duration.substring( 0, dotPos ) );
                    duringMinute = Integer.valueOf( duration.substring( dotPos+1, starPos ) );
                    duringSecond = Integer.valueOf( duration.substring( starPos+1, marksPos ) );
                }
            }

            movieTime = MediaUtils.formatTime(duringTime, duringMinute, duringSecond);

        }
        else if ( mediaItem != null && MediaType.VIDEO.equals( mediaItem.mediaType ) ) {
            // For a local video, the value passed to formatDuration is mediaItem.fileSize.
            movieTime = MediaUtils.formatDuration( mediaItem.fileSize );
        }

        // The movie badge appears only when some time text was produced; otherwise the icon bitmap
        // is cleared and the whole block is hidden.
        if ( movieTime != null && movieTime.length() > 0 ) {
            movieIconView.setImageResource(R.drawable.img_icon_mov);
            movieTimeView.setText( movieTime );
            movieInfoView.setVisibility( View.VISIBLE );
        }
        else {

            movieIconView.setImageBitmap( null );
            movieInfoView.setVisibility( View.GONE );
        }
    }

    //==============================================================================================
    // 画像状態の管理
    //==============================================================================================
    final void loadCachedImage() {

        if ( previewInfo == null || previewView == null ) {

            return;
        }

        // previewView is always given the key, position and background color; only remote previews
        // also get a cached bitmap for the overlay and thumbnail.
        previewView.load( previewInfo.key, position, backgroundColor );

        // Local previews only get load. Cached bitmaps are used for remote ones only.
        if ( !previewInfo.isLocal() ) {
            final z activity = this.j();
            // Decodes at half the screen's smaller side; without an activity it falls back to 512,
            // so the limit is 256.
            int minSize = ( activity != null ) ? ImageUtils.getScreenMinSize( activity ) : 512;
            int maxSize = (int) ( minSize * 0.5F );

            PreviewCacheManager manager = PreviewCacheManager.getInstance();
            PreviewInfo info = previewInfo;
            int index = position;
            Bitmap bitmap = null;
            if ( manager.fullCache != null ) {

                // The orientation index matches the cache: 0 for fullCache, 1 for tileCache, 2
                // for thumbCache. Values above 1 rotate or flip the bitmap; 0 and 1 leave it
                // unchanged.
                int orientation = info.getOrientation( 0 );
                String key = PreviewCacheManager.buildCacheKey( info, index );
                bitmap = manager.fullCache.decodeBitmap( key, maxSize );
                // The orientation is read even when decoding fails, but the bitmap is rotated only
                // if it exists and the orientation value is above 1.
                if ( bitmap != null && orientation > 1 ) {

                    bitmap = ImageUtils.rotateBitmap( bitmap, orientation );
                }
            }

            if ( bitmap != null ) {

                showBitmap( bitmap );
            }
        }
    }

    /**
     * Same steps as loadCachedImage, but reads tileCache with orientation slot 1 and passes -1
     * instead of a size limit.
     */
    final void loadSmallImage() {

        if ( previewInfo == null || previewInfo.isLocal() ) {

            return;
        }

        PreviewCacheManager manager = PreviewCacheManager.getInstance();
        PreviewInfo info = previewInfo;
        int index = position;
        Bitmap smallBitmap = null;
        if ( manager.tileCache != null ) {

            int orientation = info.getOrientation( 1 );
            String key = PreviewCacheManager.buildCacheKey( info, index );
            smallBitmap = manager.tileCache.decodeBitmap( key, -1 );
            if ( smallBitmap != null && orientation > 1 ) {

                smallBitmap = ImageUtils.rotateBitmap( smallBitmap, orientation );
            }
        }

        if ( smallBitmap != null ) {

            showBitmap( smallBitmap );
        }
    }

    /**
     * Same steps as loadSmallImage, but reads thumbCache with orientation slot 2.
     */
    final void loadLargeImage() {

        if ( previewInfo == null || previewInfo.isLocal() ) {

            return;
        }

        PreviewCacheManager manager = PreviewCacheManager.getInstance();
        PreviewInfo info = previewInfo;
        int index = position;
        Bitmap largeBitmap = null;
        if ( manager.thumbCache != null ) {

            int orientation = info.getOrientation( 2 );
            String key = PreviewCacheManager.buildCacheKey( info, index );
            largeBitmap = manager.thumbCache.decodeBitmap( key, -1 );
            if ( largeBitmap != null && orientation > 1 ) {

                largeBitmap = ImageUtils.rotateBitmap( largeBitmap, orientation );
            }
        }

        if ( largeBitmap != null ) {

            showBitmap( largeBitmap );
        }
    }

    /**
     * Fits the swipe image inside the view and centers it. For a 1000x500 image in a 500x500 view,
     * scale is min(0.5, 1.0) = 0.5, giving 500x250 and an offset of (0, 125). Returns null while
     * there is no drawable or any dimension is 0, such as before layout.
     */
    final Matrix computeSwipeMatrix() {

        Matrix swipeMatrix = null;
        if ( swipingView != null ) {

            Drawable d = swipingView.getDrawable();
            if ( d != null ) {

                int iw = d.getIntrinsicWidth();
                int ih = d.getIntrinsicHeight();
                int vw = swipingView.getWidth();
                int vh = swipingView.getHeight();
                if ( iw > 0 && ih > 0 && vw > 0 && vh > 0 ) {

                    float scale = Math.min( (float) (vw) / (float) (iw), (float) (vh) / (float) (ih) );
                    swipeMatrix = new Matrix();
                    swipeMatrix.setScale( scale, scale );
                    swipeMatrix.postTranslate((vw - iw * scale) / 2, (vh - ih * scale) / 2);
                }
            }
        }

        return swipeMatrix;
    }

    final void resetPreviewView() {

        if ( previewView != null ) {

            previewView.reset();
        }
    }

    // Full-size load finished (slot 0): the task is done, and the image is shown once it is cached.
    final void finishPreviewLoad() {

        // The task field is cleared before the cache check, so a later loadPreview may request the
        // image again if it is still not cached.
        thumbnailTask = null;
        if ( previewInfo != null && PreviewCacheManager.getInstance().isCached( previewInfo, position ) ) {

            loadCachedImage();
        }
    }

    // Thumbnail load finished (slot 2), so a later loadPreview may start one again.
    final void finishFallbackLoad() {

        fallbackTask = null;
    }

    final void resetSwipeView() {

        // Local previews never show the swipe overlay, so there is nothing to hide.
        if ( previewInfo == null || previewInfo.isLocal() ) {

            return;
        }

        if ( swipingView != null ) {

            swipeMatrix = null;
            swipingView.setVisibility( View.INVISIBLE );
        }
    }

    //==============================================================================================
    // View
    //==============================================================================================
    @Override
    public final View a( LayoutInflater inflater, ViewGroup container ) {

        return inflater.inflate( R.layout.fragment_preview, container, false );
    }

    /**
     * Builds the fragment with the argument keys that a(View, Bundle) reads back.
     */
    public static PreviewFragment newInstance( PreviewInfo info, int position, int backgroundColor ) {

        PreviewFragment fragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable( "previewInfo", info );
        bundle.putInt( "position", position );
        bundle.putInt( "backgroundColor", backgroundColor );
        fragment.r();
        fragment.e( bundle );
        return fragment;
    }

    /**
     * The swipe overlay takes the bitmap only for non-local previews, with its fit matrix
     * recomputed; the thumbnail view takes it in every case.
     */
    final void showBitmap( Bitmap bitmap ) {

        if ( previewInfo != null && !previewInfo.isLocal() ) {

            if ( swipingView != null ) {

                swipingView.setImageBitmap(bitmap);
                swipingView.setImageMatrix(computeSwipeMatrix());
            }
        }

        if ( thumbnailView != null ) {

            thumbnailView.setImageBitmap( bitmap );
        }
    }

    /***
     * スクロールに対応するY方向の移動量を抽出
     */
    static float getMatrixScaleY( Matrix m ) {

        // Returns the Matrix.MTRANS_Y translation, for example 125 for the matrix from the
        // computeSwipeMatrix example, and 0 for a null matrix.
        float scaleY = 0;
        if ( m != null ) {

            float[] value = new float[9];
            m.getValues( value );
            scaleY = value[Matrix.MTRANS_Y];
        }
        return scaleY;
    }

    /**
     * Attached to previewView during view setup and removed in g().
     */
    private final DrawReceiver drawReceiver = new GestureHandler( this );

    /**
     * 接続可否を取得
     */
    final boolean isConnectable( int state ) {

        // A local preview is always connectable. A remote one is connectable only if DeviceManager
        // finds a session for its deviceId and that session has a sessionId. A state argument of
        // LOAD_FINISHED forces false, and every call in this class passes LOAD_INACTIVATE.
        boolean connectable = false;

        String error = null;

        if ( previewInfo != null ) {

            PreviewInfo info = previewInfo;

            if ( info.isLocal() ) {

                connectable = true;
            }
            else {

                ConnectSession session = ( info.deviceId != null ) ?
                        DeviceManager.getInstance().findDeviceByIdentifier( info.deviceId ) : null;
                String sessionId = ( session != null ) ? session.sessionId : null;

                connectable = ( sessionId != null );
            }

            // The error text is built whenever a session exists, but it is reported only when the
            // result is false, for example a session found with a null sessionId. A remote preview
            // with no session at all returns false silently.
            info = previewInfo;

            if ( !info.isLocal() ) {

                ConnectSession session = ( info.deviceId != null ) ?
                        DeviceManager.getInstance().findDeviceByIdentifier( info.deviceId ) : null;
                if ( session != null ) {

                    error = session.serverName + "(" + session.serverId + ")";
                }
            }
        }

        if ( connectable && state == LOAD_FINISHED ) {

            connectable = false;
        }

        if ( !connectable ) {

            if ( duringView != null ) {

                // Hides the progress bar because no download will run for this preview.
                duringView.setVisibility( View.GONE );
            }

            if ( error != null && listener != null ) {

                // Formats the no-connection message with the server name and id, then passes it to
                // the host with this page's position.
                error = a( R.string.ms_NoConnectionToCMST, new Object[]{ error } );

                listener.onError( position, error );
            }
        }

        return connectable;
    }

    // 画像が読み込まれていればスワイプ用の表示を行い、まだレイアウト前なら後で再試行する
    final void showSwipeView() {

        if ( previewInfo == null || previewInfo.isLocal() || swipingView == null ) {

            return;
        }

        Drawable d = swipingView.getDrawable();
        int iw;
        int ih;
        if ( d != null ) {

            iw = d.getIntrinsicWidth();
            ih = d.getIntrinsicHeight();
        }
        else {

            ih = 0;
            iw = 0;
        }

        // With no drawable there is nothing to show and the call does nothing. With a drawable but
        // an unlaid-out view, the matrix is null and the attempt is posted to run later.
        if ( iw > 0 && ih > 0 ) {

            swipeMatrix = computeSwipeMatrix();
            if ( swipeMatrix == null ) {

                swipingView.post( new PageSwitchRunnable( this ) );
            }
            else {

                swipingView.setImageMatrix( swipeMatrix );
                swipingView.setVisibility( View.VISIBLE );
                // Stores the matrix's Y translation for later use together with swipeMatrix.
                swipeScale = getMatrixScaleY( swipeMatrix );
            }
        }
    }

    public final void loadPreview() {

        // Only remote previews load images here; any other preview drops to LOAD_INACTIVATE.
        if ( previewInfo != null && previewInfo.isRemote ) {

            if ( PreviewCacheManager.getInstance().isCached( previewInfo, position ) ) {
                // キャッシュ済みの画像が存在する
                this.loadCachedImage();

                // A state that is already LOAD_FINISHED or higher is never lowered.
                state = ( state >= LOAD_FINISHED ) ? state : LOAD_FINISHED;
            }
            else {

                if ( !previewInfo.isLocal() ) {

                    PreviewCacheManager tileManager = PreviewCacheManager.getInstance();
                    String tileKey = PreviewCacheManager.buildCacheKey( previewInfo, position );
                    // Falls through the caches in order: a tile image is shown as it is. A
                    // thumbnail is shown while the tile is fetched. With neither cached, the
                    // thumbnail is downloaded first.
                    if ( tileManager.tileCache != null && tileManager.tileCache.contains( tileKey ) ) {
                        // タイルキャッシュに対応画像が存在する
                        this.loadSmallImage();
                    }
                    else {

                        PreviewCacheManager thumbManager = PreviewCacheManager.getInstance();
                        String thumbKey = PreviewCacheManager.buildCacheKey( previewInfo, position );
                        if ( thumbManager.thumbCache != null && thumbManager.thumbCache.contains( thumbKey ) ) {
                            // サムネイルが存在する場合は表示しつつタイルを取得
                            this.loadLargeImage();

                            // The tile download starts only if none is running, so repeated
                            // loadPreview calls do not duplicate it.
                            if ( this.isConnectable( LOAD_INACTIVATE ) && this.cacheTask == null ) {

                                cacheTask = PreviewCacheManager.getInstance().startTileLoad( previewInfo, position );
                            }
                        }
                        else if ( isConnectable( LOAD_INACTIVATE ) && this.fallbackTask == null ) {

                            // 対応するタイルが存在しない場合フォールバックタイル処理を行う。
                            PreviewCacheManager manager = PreviewCacheManager.getInstance();
                            PreviewInfo info = previewInfo;
                            int index = position;
                            String url;
                            PreviewLoadTask task;
                            // With no thumbCache or no slot-2 path, fallbackTask stays null, so
                            // the next loadPreview call checks again.
                            if ( manager.thumbCache != null && ( url = info.getPath( 2 ) ) != null ) {

                                task = new PreviewLoadTask( manager, manager.thumbCache, info, index );
                                task.execute( new String[]{ url } );
                            }
                            else {

                                task = null;
                            }
                            fallbackTask = task;
                        }
                    }
                }

                // This connectivity check also decides the final state: connectable raises it to
                // at least LOAD_ENQUEUE, and not connectable resets it to LOAD_INACTIVATE.
                if ( this.isConnectable( LOAD_INACTIVATE ) ) {

                    // キャッシュ読み込みの動作中状態にする。
                    if ( state < LOAD_FINISHED && duringView != null ) {

                        duringView.setVisibility(View.VISIBLE);
                    }

                    if ( thumbnailTask == null ) {

                        PreviewCacheManager manager = PreviewCacheManager.getInstance();
                        PreviewInfo info = previewInfo;
                        int index = position;
                        PreviewLoadTask task = null;
                        if ( manager.fullCache != null ) {

                            String url = info.getPath( 0 );
                            if ( url != null ) {

                                task = new PreviewLoadTask( manager, manager.fullCache, info, index );
                                task.execute( new String[]{ url } );
                            }
                        }
                        // Stays null when there is no fullCache or no slot-0 path, yet the state
                        // below still becomes LOAD_ENQUEUE, so a later call tries again.
                        thumbnailTask = task;

                        state = ( state > LOAD_INACTIVATE ) ? state : LOAD_ENQUEUE;
                    }
                }
                else {

                    state = LOAD_INACTIVATE;
                }
            }
        }
        else {

            state = LOAD_INACTIVATE;
        }
    }

    public final void updateBottomBar() {

        if (bottomBarSizeView != null) {

            // The bottom-bar spacer is hidden while ImageUtils.isCancelled() reports true.
            int visibility = ImageUtils.isCancelled() ? View.GONE : View.VISIBLE;

            bottomBarSizeView.setVisibility(visibility);
        }
    }

    public final void refreshPreview() {

        // Does the same as x(): resumes previewView while it is still bound.
        if (previewView != null) {

            previewView.resume();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the old fit matrix no longer matches, so the overlay is
        // hidden, and previewView gets a pre-draw listener for its next layout pass.
        resetSwipeView();
        if ( previewView != null ) {
            previewView.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
        }
    }
}
