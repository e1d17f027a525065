/*
 * Declares 21 status constants with no fields. ConvertResultTask compares firstError against
 * ConvertErrorSomeFile and ConvertErrorNotEnoughResourceSomeFile to decide whether a successful
 * result still shows an error dialog.
 */
package jp.co.fenrovex.ic.connectstation;

public enum TransferStatus {
    DownloadCanceled,
    DownloadNotSupport,
    DownloadNotSupportFileSize,
    MemoryFull,
    DownloadError,
    UploadCanceled,
    UploadNotSupport,
    UploadOtherUser,
    UploadErrorNoSpace,
    UploadError,
    UploadLargeResolutionFile,
    ConvertCanceled,
    StorageLack,
    ConvertErrorSomeFile,
    ConvertErrorNotEnoughResourceSomeFile,
    ConvertErrorNotEnoughResource,
    ConvertError,
    ConvertFreeze,
    ConnectionError,
    NoConnectionToCMST,
	BGTimeout,
    ;
}
