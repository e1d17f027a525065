/*
 * Keeps a fixed, private table of int message constants next to a lazily created singleton. The
 * static hooks initialize, reset and verify each check isEnabled() first, and because isEnabled()
 * returns false none of them changes anything. The only path that creates the instance is a direct
 * call to getInstance().
 */
package jp.co.fenrovex.ic.connectstation.messages;

import jp.co.fenrovex.ic.connectstation.R;

public final class MessageIds {
    private static MessageIds instance = null;

    /**
     * This is the gate for every lifecycle hook in this class. It returns the literal false, so
     * initialize() and verify() never build the instance and reset() never drops it.
     */
    public static boolean isEnabled() {
        return false;
    }

    /**
     * Creates the instance on the first call while the field is null and returns that same object
     * on every later call, so after the field is cleared the next call builds a fresh one.
     */
    public static MessageIds getInstance() {
        if (instance == null) {
            instance = new MessageIds();
        }
        return instance;
    }

    // The hooks below do nothing while isEnabled() is false.
    public static void initialize() {
        if (isEnabled()) {
            getInstance();
        }
    }

    public static void reset() {
        if (isEnabled()) {
            // Only the singleton is discarded here; the static table below belongs to the class
            // and is untouched.
            instance = null;
        }
    }

    public static void verify() {
        if (isEnabled()) {
            getInstance();
        }
    }

    /**
     * Built once when the class initializes and never reassigned. Each element is an int constant,
     * and the trailing comma before the closing brace is legal in a Java array initializer.
     */
    private static final int messageIds[] = {
        R.string.gl_CMSTSearchFail,
        R.string.ms_NoConnectionToCMST,
        R.string.ms_CMSTBusy,
        R.string.ms_CMSTMaxSession,
        R.string.ms_RecommendFirmUp,
        R.string.ms_Error_IlligalAlbumName,
        R.string.ms_Error_IlligalComment,
        R.string.ms_Error_IlligalAlbumNameForOldVer,
        R.string.ms_Error_IlligalCommentForOldVer,
        R.string.ms_Error_EditPropertyFail,
        R.string.ms_UploadNotSupport,
        R.string.ms_SendNotSupport,
        R.string.ms_ImageLimitSelected,
        R.string.ms_AlbumeLimitSelected,
        R.string.ms_ImageLimitSelectedFileSize,
        R.string.ms_UploadCanceled,
        R.string.ms_DownloadCanceled,
        R.string.ms_SendCanceled,
        R.string.ms_ReceiveCanceled,
        R.string.ms_ConvertCanceled,
        R.string.ms_UploadErrorSomeFile,
        R.string.ms_DownloadErrorSomeFile,
        R.string.ms_ConvertErrorSomeFile,
        R.string.ms_ConvertErrorNotEnoughResourceSomeFile,
        R.string.ms_SendErrorSomeFile,
        R.string.ms_UploadError,
        R.string.ms_DownloadError,
        R.string.ms_ConvertError,
        R.string.ms_ConvertErrorNotEnoughResource,
        R.string.ms_ConvertFreeze,
        R.string.ms_UploadNotSupportWarning,
        R.string.ms_DownloadNotSupportWarning,
        R.string.ms_DownloadNotSupportFileSizeWarning,
        R.string.ms_UploadedLargeResolutionCaution,
        R.string.ms_UploadErrorNoSpace,
        R.string.ms_CMSTUploadOtherUser,
        R.string.ms_BGTimeout,
        R.string.ms_MemoryFull,
        R.string.ms_ConnectionError,
        R.string.ms_Error_IlligalString,
        R.string.ms_NotSettingImageSharingDestination,
        R.string.ms_MobileDataCommunicationWarning,
        R.string.ms_ConfirmationLogout,
        R.string.ms_ConfirmationDestructionRequest,
        R.string.ms_MaxRegisteredError,
        R.string.ms_AlreadyRegisteredError,
        R.string.ms_ConfirmationReceiveRequest,
        R.string.ms_ConfirmationRemoveDestinationAddress,
        R.string.ms_RecommendWebCheck,
        R.string.ms_Error_UpdateLicense,
        R.string.ms_Error_UpdatingCiG,
        R.string.ms_Error_NotConnectedCiG,
        R.string.ms_NoDestination,
        R.string.ms_Error_NotFoundAccount,
        R.string.ms_Error_IlligalEmailAddress,
        R.string.ms_GeneralError,
        R.string.ms_NoCameraApp,
        R.string.ms_NoCamera,
        R.string.ms_NoPermissionPictureService,
        R.string.ms_NoAcceptPlay,
        R.string.ms_RecommendFirmCheck,
        R.string.ms_SystemServiceInvalid,
        };
}
