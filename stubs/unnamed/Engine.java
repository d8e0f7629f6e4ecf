/*
 * Stand-in for the phone's SMS billing service, which is not rebuilt here. It sends nothing and
 * always answers unpaid: send() sets status 1 (failed), so no purchase, unlock or invite goes
 * through it. Status 2 (sent) is never set by the program.
 */
package unnamed;

public class Engine {

    /** 0 while waiting, 1 failed, 2 sent. */
    public int status;

    public Engine(String serviceCode) {
    }

    public void prepareOrder(int count, String orderCode, String itemCode) {
    }

    public void prepareInvite(String phoneNumber, String points) {
    }

    public void send() {
        status = 1;
    }

    public void release() {
    }
}
