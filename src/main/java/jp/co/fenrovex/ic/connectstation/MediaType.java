package jp.co.fenrovex.ic.connectstation;

/**
 * Only IMAGE and VIDEO produce thumbnails. The other types load as null.
 */
public enum MediaType {
    UNKNOWN,
    IMAGE,
    VIDEO,
    AUDIO
}
