/*
 * Turns a response's status code, result string or list of server error strings into one
 * ErrorCode. fromResultString and fromResponseList are the entry points; both fall back to
 * fromStatusCode, and fromResponseList checks the list by substring matching in a fixed priority
 * order.
 */
package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import java.util.List;

import jp.co.fenrovex.ic.connectstation.cig.session.ResponseStatus;

/**
 * DRS API レスポンスのエラー種別。
 */
public enum ErrorCode {
    NO_ERROR,
    CONNECTION_ERROR,
    SERVER_MAINTENANCE_ERROR,
    UNEXPECTED_ERROR,
    SERVER_DB_ERROR,
    UPDATE_LICENSE_ERROR,
    ACCOUNT_NOT_REGISTERED_ERROR,
    ALREADY_DESTROYED_SHARE_ERROR,
    CANCELED,
    ERROR_DISK_FULL,
    NO_DOWNLOAD_CONTENTS,
    NO_ITEM,
    EXECUTING,
    DOWNLOAD_EXECUTING,
    FILE_WRITE_ERROR,
    STATUS_CHANGER_ERROR,
    SAVE_TO_PHOTO_LIBRARY_ERROR,
    RESTART_DOWNLOAD_ERROR,
    DESTICATION_ADDRESS_INVALID,
    UNMATCH_TOKEN_COUNT,
    LARGE_RESOLUTION_FILE,
    ;

    /**
     * satus_code + result_str からのエラー判定。
     */
    public static ErrorCode fromResultString(String errStr, int satus_code) {
        // A transport error status or a missing result string counts as a connection error before
        // the string is examined.
        if (satus_code == ResponseStatus.RESULT_ERROR || errStr == null) {
            return CONNECTION_ERROR;
        }
        if (errStr.isEmpty()) {
            return fromStatusCode(satus_code);
        }
        // Any non-empty result string yields NO_ERROR without looking at the status.
        return NO_ERROR;
    }

    /**
     * XML 解析後の err_info_list から判定。該当が無い場合は satus_code から判定する。
     */
    public static ErrorCode fromResponseList(List err_info_list, int satus_code) {
        ErrorCode errorCode = NO_ERROR;

        // A null list leaves the decision to the status code alone.
        if (err_info_list == null) {
            return fromStatusCode(satus_code);
        }

        // Checks run in priority order, so a list holding both a maintenance code and a DB code
        // reports SERVER_MAINTENANCE_ERROR. A list matching none of the known codes, including an
        // empty one, reports CONNECTION_ERROR.
        if (containsError(err_info_list, ServerErrorCode.SERVER_MAINTENANCE_IIMS.code)
                || containsError(err_info_list, ServerErrorCode.SERVER_MAINTENANCE_CAS.code)
                || containsError(err_info_list, ServerErrorCode.SERVER_MAINTENANCE_DRS.code)) {
            errorCode = SERVER_MAINTENANCE_ERROR;
        } else if (containsError(err_info_list, ServerErrorCode.SERVER_DB_ERROR_IIMS.code)
                || containsError(err_info_list, ServerErrorCode.SERVER_DB_ERROR_CAS.code)
                || containsError(err_info_list, ServerErrorCode.SERVER_DB_ERROR_DRS.code)) {
            errorCode = SERVER_DB_ERROR;
        } else if (containsError(err_info_list, ServerErrorCode.UPDATE_LICENSE.code)) {
            errorCode = UPDATE_LICENSE_ERROR;
        } else if (containsError(err_info_list, ServerErrorCode.ACCOUNT_NOT_REGISTERED.code)
                || containsError(err_info_list, ServerErrorCode.DEVICE_NOT_REGISTERED.code)) {
            errorCode = ACCOUNT_NOT_REGISTERED_ERROR;
        } else if (containsError(err_info_list, ServerErrorCode.DESTINATION_ADDRESS_INVALID.code)) {
            errorCode = DESTICATION_ADDRESS_INVALID;
        } else {
            errorCode = CONNECTION_ERROR;
        }

        if (errorCode == NO_ERROR) {
            errorCode = fromStatusCode(satus_code);
        }

        return errorCode;
    }

    private static ErrorCode fromStatusCode(int satus_code) {
        ErrorCode errorCode = NO_ERROR;
        // Status values other than the three checked here map to NO_ERROR.
        if (satus_code == ResponseStatus.RESULT_OK) {
            errorCode = NO_ERROR;
        } else if (satus_code == ResponseStatus.RESULT_ERROR) {
            errorCode = CONNECTION_ERROR;
        } else if (satus_code == ResponseStatus.RESULT_NULL) {
            errorCode = CONNECTION_ERROR;
        }
        return errorCode;
    }

    private static boolean containsError(final List list, final String text) {
        for (final Object o : list) {
            // Every element must be a String or the cast throws; matching is by substring, so a
            // code found inside a longer message counts.
            final String s = (String) o;
            if (s.indexOf(text) != -1) {
                return true;
            }
        }
        return false;
    }
}
