/*
 * Accepts only when the domain given at construction is exactly "my_com"; a null domain is
 * rejected.
 */
package ru.pelraro.mailapp.experiment;

class MyComFilter implements ExperimentFilter {
	
	private final String domain;
	
	public MyComFilter(String domain) {
		this.domain = domain;
	}

	@Override
	public boolean accepts() {
		return "my_com".equals(domain);
	}
}
