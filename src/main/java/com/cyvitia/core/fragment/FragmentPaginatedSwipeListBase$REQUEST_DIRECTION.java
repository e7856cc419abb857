package com.cyvitia.core.fragment;

/**
 * Stored as a Serializable inside the remote loader arguments.
 */
public enum FragmentPaginatedSwipeListBase$REQUEST_DIRECTION {
    RequestAll,           // Initial request when the database has no items
   
    RequestFromTop,       // Refresh request
    
    RequestFromBottom     // Request for the next page
}
