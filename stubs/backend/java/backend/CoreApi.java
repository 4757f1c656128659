package backend;

/** The backend stand-in's endpoints of the start: the school and work lists. */
public class CoreApi {

    public static void register(final Backend b) {
        b.on("fetchUniversities", r -> Backend.success("Universities", Backend.array(b.table("schools"))));
        b.on("fetchWork", r -> Backend.success("Work", Backend.array(b.table("works"))));
    }
}
