/*
 * Macro that writes "yes" only for an interface card that should be shown. expand reads the card
 * name from the macro arguments and drops names starting with "lo" or "fa". It then asks isATM and
 * isELAN, which read the interface's type and flags from the registry under "status.if.<name>.".
 * Any excluded case writes nothing.
 */
package netapp.servlets.admin;

import java.io.IOException;
import java.io.Writer;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;
import netapp.util.Registry;

public class IfShouldShowMacro extends Macro {
    public static final int IFT_ETHER = 6;
    public static final int IFT_ATM = 37;
    public static final int IFF_ELAN = 0x40000000;
    public static final String prefix="status.if.";

    public IfShouldShowMacro() {
	super ("IfShouldShow", true);
    }

    // determine if a network interface of certain name is an ELAN interface
    private static boolean
    isELAN(String interfaceName) throws IOException
    {
	int type;
	int flags;
	boolean setp=false;
	try {
	    type = Integer.parseInt(
		Registry.get(prefix + interfaceName + ".type"));
	    flags = Integer.parseInt(
		Registry.get(prefix + interfaceName + ".flags"));
	    // Bit test: every bit of the constant must be set in the value, so type 6 gives 6 & 6 ==
	    // 6, and the flags must have bit 0x40000000 set.
	    if ((IFT_ETHER == (type & IFT_ETHER)) &&
		(IFF_ELAN == (flags & IFF_ELAN))) setp=true;
	} catch (NullPointerException e) {
	    setp = false;
	} catch (NumberFormatException e) {
	    setp = false;
	}
	return (setp);
    }

    // determine if a network interface of certain name is an ATM interface
    private static boolean
    isATM(String interfaceName) throws IOException
    {
	int type;

	boolean setp=false;
	try {
	    type = Integer.valueOf(
	    Registry.get(prefix + interfaceName + ".type")).intValue();
	    // With type 37, 37 & 37 == 37, so the interface counts as ATM.
	    if (IFT_ATM == (type & IFT_ATM)) setp=true;
	} catch (NullPointerException e) {
	    setp = false;
	} catch (NumberFormatException e) {
	    setp = false;
	}
	return (setp);
    }

    // expansion of IfShouldShowMacro
    public void
    expand(Parser p, NestedPairs np, Writer w, Credentials c) throws IOException
    {
	String cardName = np.getNoRecursion("card");
	if (null == cardName) return;
	if (cardName.startsWith("lo")) return;
	if (cardName.startsWith("fa")) return;
	if (isATM(cardName)) return;
	if (isELAN(cardName)) return;

	w.write("yes");
    }

}
