package net.pelvitec.sevenfw;

/** The type of the activity's manager field; nothing uses the field yet. */
public class SevenManager {
}
