package com.cyvitia.core.activity.main.latest;

/**
 * Ids for the message dialogs this fragment shows.
 */
enum FragmentLatestStreamBase$DIALOGUE_ID {
    EventNotOpen
}
