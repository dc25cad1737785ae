/* placeholder script bootstrap_min_js */
