/*
 * A plain holder for one saved account's name and address, filled from the users table and shown
 * in the account list.
 */
package kz.valmedor.shygys;

public class AccountItem {
    private String account;
    private String address;

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getAccount() {
        return account;
    }
    public void setAccount(String account) {
        this.account = account;
    }

}
