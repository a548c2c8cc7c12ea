// Stand-in for the host's so.aref.msg.RefResponseContent: a reference table's whole content.
package so.aref.msg;

public abstract class RefResponseContent extends AbstractResponseContent {
}
