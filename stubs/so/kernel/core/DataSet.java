// Stand-in for the host's so.kernel.core.DataSet: the data an event carries.
package so.kernel.core;

public class DataSet {
    private Object content;

    public boolean tryToSetContent(Object content) {
        this.content = content;
        return true;
    }

    public Object getContent() {
        return content;
    }
}
