/* placeholder script jquery_min */
