package app.core.session.interaction.selector

/**
 * Identifies a view by its path in the hierarchy.
 */
class Selector(val path: String)
