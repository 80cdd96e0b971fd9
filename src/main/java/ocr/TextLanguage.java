package ocr;

/** The script the AI text occlusion recognises text in. */
public enum TextLanguage {
    LATIN
}
