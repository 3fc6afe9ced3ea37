package za.co.uweassist.web.dto.session;

/** The plain session totals. */
public class ResultsImpl extends ResultsDTO<ResultsImpl>
{
}
