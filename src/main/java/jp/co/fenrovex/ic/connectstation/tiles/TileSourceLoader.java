package jp.co.fenrovex.ic.connectstation.tiles;

import android.util.Xml;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;

import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;
import jp.co.fenrovex.ic.connectstation.tiling.DocumentInfo;
import jp.co.fenrovex.ic.connectstation.tiling.Page;
import jp.co.fenrovex.ic.connectstation.tiles.render.CancellableTask;

/**
 * 加载瓦片源文件(DZI)
 */
final class TileSourceLoader extends CancellableTask {

    /**
     * Private cancellation signal
     */
    private final CancelSignal cancelSignal = new LoaderCancelCheck(this);

    /**
     * Path of the topmost source document
     */
    private final String sourcePath;

    /**
     * Loading callback, which we expect to be a weak instance
     */
    private final WeakReference callbackRef;

    /**
     * The callback is held weakly. If it has been collected by the time run starts, nothing is
     * parsed.
     */
    TileSourceLoader(String path, final TileSourceCallback callback) {
        sourcePath = path;
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * 执行dzi文件的解析
     *
     * @param path dzi 文件的路径
     * @param docInfo 文件的信息
     * @param callback 取消，通知回调
     * @param cancel 取消信号
     */
    private static void parseTileSource(String path, DocumentInfo docInfo, TileSourceCallback callback, CancelSignal cancel) {
        InputStream stream = null;
        try {
            // Any positive count of manual sources replaces XML parsing. Each index with a path
            // becomes a Page, and the method returns without opening a stream.
            int manualSourcesCount = ViewerManager.getInstance().state.getCount();
            if (manualSourcesCount > 0) {
                for (int i = 0; i < manualSourcesCount; i++) {
                    final TileManager fileSource = ViewerManager.getInstance().state;
                    final String sourceFile;
                    if (fileSource.source instanceof IndexedSource) {
                        sourceFile = ((IndexedSource) fileSource.source).getPath(i);
                    } else {
                        sourceFile = null;
                    }
                    final TileManager displaySource = ViewerManager.getInstance().state;
                    final String displayName;
                    if (displaySource.source instanceof IndexedSource) {
                        displayName = ((IndexedSource) displaySource.source).getTitle(i);
                    } else {
                        displayName = null;
                    }
                    if (sourceFile != null) {
                        final Page pageInfo = new Page(sourceFile, "Dummy");
                        if (displayName != null) {
                            // The title, when there is one, is kept in the page's timestamp field.
                            pageInfo.timestamp = displayName;
                        }
                        docInfo.addPage(pageInfo);
                    }
                }
                return;
            }
            stream = callback.openStream(path, cancel);
            if (stream == null) {
                return;
            }
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(stream, "utf-8");
            Page pageInfo = null;
            // The loop normally ends earlier, at the end tag of Collection or Image.
            for (int event = xmlParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlParser.next()) {
                String name;
                switch (event) {
                    case XmlPullParser.START_TAG:
                        name = xmlParser.getName();
                        if ("Collection".equals(name)) {
                            String attrVal = xmlParser.getAttributeValue(null, "MaxLevel");
                            if (attrVal != null) {
                                // Integer.valueOf throws on non-numeric text. The catch below then
                                // ends parsing and keeps the pages already added.
                                docInfo.index = Integer.valueOf(attrVal);
                            }
                            attrVal = xmlParser.getAttributeValue(null, "TileSize");
                            if (attrVal != null) {
                                docInfo.tileSize = Integer.valueOf(attrVal);
                            }
                            attrVal = xmlParser.getAttributeValue(null, "Format");
                            docInfo.format = attrVal;
                        } else if ("I".equals(name)) {
                            final String sourceString = xmlParser.getAttributeValue(null, "Source");
                            // Source is resolved against the current file's directory: path
                            // a/b/col.xml and Source img1.dzi give a/b/img1.dzi. The recursion
                            // shares docInfo, so pages build up in document order.
                            String sourcePath = path.substring(0, path.lastIndexOf("/") + 1) + sourceString;
                            parseTileSource(sourcePath, docInfo, callback, cancel);
                        } else if ("Image".equals(name)) {
                            if (pageInfo == null) {
                                // Tiles sit beside the descriptor: a/b/img1.dzi gives the folder
                                // a/b/img1_files/ and the page name img1.dzi.
                                String path2 = path.substring(0, path.lastIndexOf(".")) + "_files/";
                                pageInfo = new Page(new File(path).getName(), path2);
                                String attrValue = xmlParser.getAttributeValue(null, "TileSize");
                                if (attrValue != null) {
                                    pageInfo.tileSize = Integer.valueOf(attrValue);
                                }
                                attrValue = xmlParser.getAttributeValue(null, "Overlap");
                                if (attrValue != null) {
                                    pageInfo.overlap = Integer.valueOf(attrValue);
                                }
                                attrValue = xmlParser.getAttributeValue(null, "Format");
                                pageInfo.format = attrValue;
                            }
                        } else if ("Size".equals(name) && pageInfo != null) {
                            String attrValStr = xmlParser.getAttributeValue(null, "Width");
                            pageInfo.setWidth(attrValStr);
                            attrValStr = xmlParser.getAttributeValue(null, "Height");
                            pageInfo.setHeight(attrValStr);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name = xmlParser.getName();
                        // Closing Collection ends this file. Closing Image adds its page and ends,
                        // so each image file yields at most one page.
                        if ("Collection".equals(name)) {
                            return;
                        } else if ("Image".equals(name)) {
                            if (pageInfo != null) {
                                docInfo.addPage(pageInfo);
                            }
                            return;
                        }
                }
            }
        } catch (Exception inner) {
            // Parsing stops at the first error
        } finally {
            // This runs on every exit, including the manual-source return, so closeStream receives
            // null when no stream was opened.
            callback.closeStream(stream);
        }
    }

    @Override
    public final void run() {
        TileSourceCallback callback = (TileSourceCallback) callbackRef.get();
        if (callback == null) {
            return;
        }
        DocumentInfo docInfo = new DocumentInfo();
        TileSourceLoader.parseTileSource(sourcePath, docInfo, callback, cancelSignal);
        // The result is posted even when parsing failed, was cancelled or added no pages.
        callback.onTileSourceParsed(docInfo);
    }
}
