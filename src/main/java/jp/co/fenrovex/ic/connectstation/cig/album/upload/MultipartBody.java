/*
 * Assembles the raw multipart/form-data bytes for one upload request of a content item, which
 * UploadClient.uploadContent sends. Text fields and the file header are built in a StringBuilder,
 * and the chunk file is read whole. The pieces are collected as byte segments and joined into one
 * array sized from their summed lengths.
 */
package jp.co.fenrovex.ic.connectstation.cig.album.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MultipartBody {

    // Builds the multipart form body for one part of a content item; returns null if the part can't be read.
    static byte[] buildBody(final ContentItem item, final int partIndex, final String boundary) {
        final String boundaryLine = "--" + boundary + "\r\n";
        final String closingLine = "--" + boundary + "--\r\n";
        final List<byte[]> list = new ArrayList<byte[]>();
        int totalLength;
        StringBuilder sb = new StringBuilder();
        sb.append(boundaryLine);
        sb.append("Content-Disposition: form-data; name=\"if_ver\"\r\n");
        sb.append("\r\n");
        sb.append("1.0\r\n");
        sb.append(boundaryLine);
        final ReuseFlag reuse = item.reuse;
        sb.append("Content-Disposition: form-data; name=\"reuse_1\"\r\n");
        sb.append("\r\n");
        sb.append(reuse.code).append("\r\n");
        sb.append(boundaryLine);
        sb.append("Content-Disposition: form-data; name=\"token_1\"\r\n");
        sb.append("\r\n");
        sb.append(item.token).append("\r\n");
        // File fields are added only when the item is not reused; with reuse YES the body holds
        // just the version, reuse and token fields.
        if (reuse == ReuseFlag.NO) {
            // parts_num_1 is the 1-based part number and is sent only for items with several
            // chunks; for example, partIndex 0 of three chunks sends "1".
            if (item.getChunkCount() > 1) {
                sb.append(boundaryLine);
                final String value = Integer.toString(partIndex + 1);
                sb.append("Content-Disposition: form-data; name=\"parts_num_1\"\r\n");
                sb.append("\r\n");
                sb.append(value).append("\r\n");
            }
            sb.append(boundaryLine);
            sb.append("Content-Disposition: form-data; name=\"file_1\"; filename=\"").append(item.uploadName).append("\"\r\n");
            sb.append("Content-Type: ").append(item.mimeType).append("\r\n");
            sb.append("\r\n");
            final byte[] bytes = sb.toString().getBytes();
            totalLength = 0 + bytes.length;
            list.add(bytes);
            final List chunkPaths = item.chunkPaths;
            if (chunkPaths != null && !chunkPaths.isEmpty()) {
                // partIndex must lie within the chunk list, and the whole part, up to 50 MiB, is
                // read into memory.
                final File file = new File((String) chunkPaths.get(partIndex));
                try {
                    final byte[] fileBytes = new byte[(int)file.length()];
                    final FileInputStream in = new FileInputStream(file);
                    try {
                        in.read(fileBytes);
                    }
                    finally {
                        in.close();
                    }
                    totalLength += fileBytes.length;
                    list.add(fileBytes);
                }
                catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                    list.clear();
                    return null;
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                    list.clear();
                    return null;
                }
                // The builder starts over after the file bytes because its earlier text is already
                // in the list. In the reuse branch the text fields stay in the builder and go out
                // together with the closing boundary.
                sb = new StringBuilder();
                sb.append("\r\n");
            }
            else {
                list.clear();
                return null;
            }
        }
        else {
            totalLength = 0;
        }
        sb.append(closingLine);
        final byte[] bytes2 = sb.toString().getBytes();
        totalLength += bytes2.length;
        list.add(bytes2);
        new StringBuilder("body : builder=").append(sb.toString());
        // Segments are copied back to back in list order: header text, then file bytes, then the
        // CRLF and closing boundary.
        final byte[] array = new byte[totalLength];
        final int count = list.size();
        int offset = 0;
        for (int i = 0; i < count; i++) {
            final byte[] array2 = list.get(i);
            System.arraycopy(array2, 0, array, offset, array2.length);
            offset += array2.length;
        }
        return array;
    }
}
