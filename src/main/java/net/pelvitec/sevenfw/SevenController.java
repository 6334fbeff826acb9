package net.pelvitec.sevenfw;

/** The type of the activity's controller field; nothing uses the field yet. */
public class SevenController {
}
