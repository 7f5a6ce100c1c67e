/*
 * Declares an empty class with no members, state or behaviour.
 */
package zipline.twicedaily.rewards

class SkipButton
