/*
 * Static helpers over MediaExtractor, MediaMetadataRetriever and CamcorderProfile. The count
 * methods scan every track's MIME type without changing the track selection. The select methods
 * select the first matching track and return its index, or -1, so that a caller such as CopyThread
 * then reads only that track. extractIntMetadata parses a numeric metadata value and falls back to
 * a default. findCamcorderProfile walks the ordered qualityNames map to pick a device recording
 * profile for a given frame area. None of the static maps is modified after class initialization.
 */
package jp.co.fenrovex.ic.connectstation.movie;

import android.media.CamcorderProfile;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import jp.co.fenrovex.ic.connectstation.MediaUtils;

final class MovieTrackUtil {

    /**
     * Maps CamcorderProfile quality levels to their names. It is a LinkedHashMap so that iteration
     * runs QUALITY_HIGH first and then from largest to smallest, which findCamcorderProfile relies
     * on.
     */
    private static final LinkedHashMap qualityNames = new LinkedHashMap();
    /**
     * Holds the same entries, followed by the time-lapse and high-speed levels. The 2160P and
     * high-speed entries are added only on API 21 and above.
     */
    private static final LinkedHashMap allQualityNames;

    static {
        qualityNames.put(CamcorderProfile.QUALITY_HIGH, "QUALITY_HIGH");
        // SDK_INT > 20 means API 21 or later, the first level that defines QUALITY_2160P.
        if (Build.VERSION.SDK_INT > 20) {
            qualityNames.put(CamcorderProfile.QUALITY_2160P, "QUALITY_2160P");
        }
        qualityNames.put(CamcorderProfile.QUALITY_1080P, "QUALITY_1080P");
        qualityNames.put(CamcorderProfile.QUALITY_720P, "QUALITY_720P");
        qualityNames.put(CamcorderProfile.QUALITY_480P, "QUALITY_480P");
        qualityNames.put(CamcorderProfile.QUALITY_CIF, "QUALITY_CIF");
        qualityNames.put(CamcorderProfile.QUALITY_QVGA, "QUALITY_QVGA");
        qualityNames.put(CamcorderProfile.QUALITY_QCIF, "QUALITY_QCIF");
        qualityNames.put(CamcorderProfile.QUALITY_LOW, "QUALITY_LOW");

        // Uses the same ordering as qualityNames, and the time-lapse and high-speed groups are
        // appended after it.
        allQualityNames = new LinkedHashMap();
        allQualityNames.put(CamcorderProfile.QUALITY_HIGH, "QUALITY_HIGH");
        if (Build.VERSION.SDK_INT > 20) {
            allQualityNames.put(CamcorderProfile.QUALITY_2160P, "QUALITY_2160P");
        }
        allQualityNames.put(CamcorderProfile.QUALITY_1080P, "QUALITY_1080P");
        allQualityNames.put(CamcorderProfile.QUALITY_720P, "QUALITY_720P");
        allQualityNames.put(CamcorderProfile.QUALITY_480P, "QUALITY_480P");
        allQualityNames.put(CamcorderProfile.QUALITY_CIF, "QUALITY_CIF");
        allQualityNames.put(CamcorderProfile.QUALITY_QVGA, "QUALITY_QVGA");
        allQualityNames.put(CamcorderProfile.QUALITY_QCIF, "QUALITY_QCIF");
        allQualityNames.put(CamcorderProfile.QUALITY_LOW, "QUALITY_LOW");
        allQualityNames.put(CamcorderProfile.QUALITY_TIME_LAPSE_HIGH, "QUALITY_TIME_LAPSE_HIGH");
        if (Build.VERSION.SDK_INT > 20) {
            allQualityNames.put(CamcorderProfile.QUALITY_TIME_LAPSE_2160P, "QUALITY_TIME_LAPSE_2160P");
        }
        allQualityNames.put(CamcorderProfile.QUALITY_TIME_LAPSE_1080P, "QUALITY_TIME_LAPSE_1080P");
        allQualityNames.put(CamcorderProfile.QUALITY_TIME_LAPSE_720P, "QUALITY_TIME_LAPSE_720P");
        allQualityNames.put(CamcorderProfile.QUALITY_TIME_LAPSE_480P, "QUALITY_TIME_LAPSE_480P");
        allQualityNames.put(CamcorderProfile.QUALITY_TIME_LAPSE_CIF, "QUALITY_TIME_LAPSE_CIF");
        allQualityNames.put(CamcorderProfile.QUALITY_TIME_LAPSE_QVGA, "QUALITY_TIME_LAPSE_QVGA");
        allQualityNames.put(CamcorderProfile.QUALITY_TIME_LAPSE_QCIF, "QUALITY_TIME_LAPSE_QCIF");
        allQualityNames.put(CamcorderProfile.QUALITY_TIME_LAPSE_LOW, "QUALITY_TIME_LAPSE_LOW");
        if (Build.VERSION.SDK_INT > 20) {
            allQualityNames.put(CamcorderProfile.QUALITY_HIGH_SPEED_HIGH, "QUALITY_HIGH_SPEED_HIGH");
            allQualityNames.put(CamcorderProfile.QUALITY_HIGH_SPEED_2160P, "QUALITY_HIGH_SPEED_2160P");
            allQualityNames.put(CamcorderProfile.QUALITY_HIGH_SPEED_1080P, "QUALITY_HIGH_SPEED_1080P");
            allQualityNames.put(CamcorderProfile.QUALITY_HIGH_SPEED_720P, "QUALITY_HIGH_SPEED_720P");
            allQualityNames.put(CamcorderProfile.QUALITY_HIGH_SPEED_480P, "QUALITY_HIGH_SPEED_480P");
            allQualityNames.put(CamcorderProfile.QUALITY_HIGH_SPEED_LOW, "QUALITY_HIGH_SPEED_LOW");
        }
    }

    /*
        Four-character box type codes of ISO base media and QuickTime files.
     */
    private static final String[] boxTypes = new String[] {
        "ainf", "avcn", "bloc", "bpcc", "buff", "bxml", "ccid", "cdef", "clip", "cmap",
        "co64", "coin", "colr", "crgn", "crhd", "cslg", "ctab", "ctts", "cvru", "dinf",
        "dref", "dsgd", "dstg", "edts", "elst", "emsg", "fdel", "feci", "fecr", "fiin",
        "fire", "fpar", "free", "frma", "ftyp", "gitn", "grpi", "hdlr", "hmhd", "hpix",
        "icnu", "ID32", "idat", "ihdr", "iinf", "iloc", "imap", "imif", "infe", "infu",
        "iods", "iphd", "ipmc", "ipro", "iref", "jP$20$20", "jp2c", "jp2h", "jp2i", "kmat",
        "leva", "load", "lrcu", "m7hd", "matt", "mdat", "mdhd", "mdia", "mdri", "meco",
        "mehd", "mere", "meta", "mfhd", "mfra", "mfro", "minf", "mjhd", "moof", "moov",
        "mvcg", "mvci", "mvex", "mvhd", "mvra", "nmhd", "ochd", "odaf", "odda", "odhd",
        "odhe", "odrb", "odrm", "odtt", "ohdr", "padb", "paen", "pclr", "pdin", "pitm",
        "pnot", "prft", "pssh", "res$20", "resc", "resd", "rinf", "saio", "saiz", "sbgp",
        "schi", "schm", "sdep", "sdhd", "sdtp", "sdvp", "segr", "senc", "sgpd", "sidx",
        "sinf", "skip", "smhd", "srmb", "srmc", "srpp", "ssix", "stbl", "stco", "stdp",
        "sthd", "strd", "stri", "stsc", "stsd", "stsg", "stsh", "stss", "stsz", "stts",
        "styp", "stz2", "subs", "swtc", "tfad", "tfdt", "tfhd", "tfma", "tfra", "tibr",
        "tiri", "tkhd", "traf", "trak", "tref", "trex", "trgr", "trik", "trun", "udta",
        "uinf", "UITS", "ulst", "url$20", "uuid", "vmhd", "vwdi", "xml$20", "xml$20",
        "albm", "alou", "angl", "auth", "clfn", "clid", "clsf", "cmid", "cmnm", "coll",
        "cprt", "date", "dscp", "gnre", "hinf", "hnti", "hpix", "kywd", "loci", "ludt",
        "manu", "modl", "perf", "reel", "rtng", "scen", "shot", "slno", "strk", "thmb",
        "titl", "tlou", "tsel", "tsel", "urat", "yrrc",
        "albm", "auth", "clip", "clsf", "cprt", "crgn", "ctab", "dcfD", "elng", "imap",
        "kmat", "load", "matt", "pnot", "wide"
    };

    /**
     * Counts tracks whose MIME type starts with "video/", ignoring case. For example, a file with
     * one H.264 track and one HEVC track gives 2 here but 1 from countAvcTracks.
     */
    static int countVideoTracks(MediaExtractor extractor) {
        int trackCount = 0;
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            // Tracks whose format comes back null are skipped and not counted.
            if (format != null) {
                String mime = format.getString(MediaFormat.KEY_MIME);

                if (MediaUtils.startsWithIgnoreCase(mime, "video/")) {
                    trackCount++;
                }
            }
        }

        return trackCount;
    }

    /**
     * Runs the same scan with the "audio/" prefix and returns 0 when the file has no audio track.
     */
    static int countAudioTracks(MediaExtractor extractor) {
        int trackCount = 0;
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format != null) {
                String mime = format.getString(MediaFormat.KEY_MIME);

                // check for audio
                if (MediaUtils.startsWithIgnoreCase(mime, "audio/")) {
                    trackCount++;
                }
            }
        }

        return trackCount;
    }

    /**
     * Counts only tracks whose MIME type equals MIMETYPE_VIDEO_AVC ("video/avc"), ignoring case,
     * so other video codecs are left out.
     */
    static int countAvcTracks(MediaExtractor extractor) {
        int trackCount = 0;
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format != null) {
                String mime = format.getString(MediaFormat.KEY_MIME);

                // check for AVC encoded video
                if (MediaUtils.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC, mime)) {
                    trackCount++;
                }
            }
        }

        return trackCount;
    }

    /**
     * Parses the metadata value for key as a decimal int. A null or empty value, or text that does
     * not parse, yields defaultValue. For example, "1920" gives 1920, while " 1920", "12.5" or a
     * number beyond int range give defaultValue.
     */
    static int extractIntMetadata(MediaMetadataRetriever retriever, int key, int defaultValue) {
        int retValue = defaultValue;
        String value = retriever.extractMetadata(key);
        if (value != null && value.length() > 0) {
            try {
                retValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                retValue = defaultValue;
            }
        }
        return retValue;
    }

    /**
     * Selects the first AVC track and returns its index. Only "video/avc" qualifies, so other
     * video codecs are passed over. When none matches, it returns -1 and selects nothing.
     */
    private static int selectVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format != null) {
                String mime = format.getString(MediaFormat.KEY_MIME);

                // check for AVC encoded video
                if (MediaUtils.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC, mime)) {
                    // Selection adds this track to any already selected, and from then on the
                    // extractor returns its samples.
                    extractor.selectTrack(i);
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Package-visible entry point to the private AVC selection, with the same result and the same
     * side effect.
     */
    static int selectAvcTrack(MediaExtractor extractor) {
        return selectVideoTrack(extractor);
    }

    /**
     * Selects the first track whose MIME type starts with "audio/" and returns its index, or -1.
     * Later audio tracks stay unselected, so a fresh extractor then yields samples from this one
     * track only.
     */
    static int selectAudioTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format != null) {
                String mime = format.getString(MediaFormat.KEY_MIME);

                // check for audio
                if (MediaUtils.startsWithIgnoreCase(mime, "audio/")) {
                    extractor.selectTrack(i);
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns a device CamcorderProfile for a frame of width by height, compared by pixel area. It
     * returns null when the device has no available profile at all.
     */
    static CamcorderProfile findCamcorderProfile(int width, int height) {
        // first available profile, used as the fallback
        CamcorderProfile defaultProfile = null;
        Set qualities = qualityNames.keySet();
        Iterator iterator = qualities.iterator();
        for (; iterator.hasNext(); ) {
            Integer level = (Integer) iterator.next();
            // Levels the device does not have are skipped in both loops.
            if (!CamcorderProfile.hasProfile(level)) {
                continue;
            }
            CamcorderProfile currentProfile = CamcorderProfile.get(level);
            if (currentProfile != null) {
                defaultProfile = currentProfile;
                break;
            }
        }

        // Walks the profiles from large to small: an exact match wins, otherwise the
        // smallest profile still larger than the requested size; null if none is smaller or equal.
        CamcorderProfile candidate = defaultProfile;
        CamcorderProfile retProfile = null;

        // Only the area counts, so orientation does not matter: 1080x1920 and 1920x1080 both give
        // 2,073,600 and match a 1080P profile.
        int maxSize = width * height;
        iterator = qualities.iterator();
        for (; iterator.hasNext(); ) {
            Integer level = (Integer) iterator.next();
            if (!CamcorderProfile.hasProfile(level)) {
                continue;
            }

            CamcorderProfile currentProfile = CamcorderProfile.get(level);
            if (currentProfile == null) {
                continue;
            }

            int frameSize = currentProfile.videoFrameWidth
                          * currentProfile.videoFrameHeight;
            // Because QUALITY_HIGH is visited first, a device whose high profile is 1920x1080
            // returns that QUALITY_HIGH object for a 1920x1080 request, ahead of the 1080P entry.
            if (frameSize == maxSize) {
                retProfile = currentProfile;
                break;
            }

            // If the very first available profile is already smaller, the fallback is returned.
            // For example, a 3840x2160 request on a device whose largest profile is 1920x1080 gets
            // that 1920x1080 profile.
            if (frameSize < maxSize) {
                retProfile = candidate;
                break;
            } else {
                // Example: a 1000x600 request has an area of 600,000. The 1080P profile becomes
                // the candidate, 720P (921,600) replaces it, and 480P (345,600) is smaller, so
                // 720P is returned.
                candidate = currentProfile;
            }
        }

        new StringBuilder("getCamcorderProfile(").append(width).append(", ").append(height).append(")");
        return retProfile;
    }

    static void ensureReady() {
        // no-op
    }

    static void ensureDone() {
        // no-op
    }

    static void ensureInit() {
        // no-op
    }

}
