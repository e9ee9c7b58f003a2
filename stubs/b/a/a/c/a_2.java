// Stand-in for the PDF renderer's checked exception (the renderer is not served).
package b.a.a.c;

public class a_2 extends Exception {
    private static final long serialVersionUID = 1L;

    public a_2() {
        super();
    }

    public a_2(String message) {
        super(message);
    }
}
