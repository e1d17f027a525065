package jp.co.fenrovex.ic.connectstation.cig.drs.response;

/**
 * Section of the response document that RawResponseParser is in.
 */
enum ParseState {
    NONE,
    START,
    RESULT,
    DATA,
    CONTENT,
}
