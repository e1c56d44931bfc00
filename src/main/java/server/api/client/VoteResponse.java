/*
 * Carries only whether the backend reported the vote as failed.
 */
package server.api.client;

/**
 * The backend's answer to a vote.
 */
public class VoteResponse {

    private boolean failed;

    public VoteResponse(boolean failed) {
        this.failed = failed;
    }

    public boolean isFailed() {
        return failed;
    }
}
