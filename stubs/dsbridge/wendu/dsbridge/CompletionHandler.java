// Stand-in for DSBridge's CompletionHandler (com.github.wendux:DSBridge-Android): hands an async native result back to the page.
package wendu.dsbridge;

/**
 * DSBridge's CompletionHandler also has setProgressData, which sends partial results and keeps the
 * page callback; this one does not.
 */
public interface CompletionHandler<T> {

    void complete();

    void complete(T retValue);
}
