package com.gallarix.connectivity;

/**
 * One way of hearing about network changes; NetworkChangeListener picks one per Android version.
 */
public interface NetworkChangeStrategy {
    void startListening();

    void stopListening();
}
