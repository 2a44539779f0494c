package app.stat;

/** The stat upload's reply ({code, success}); see ApiResult. */
public class StatResult<T> extends ApiResult<T> {
}
