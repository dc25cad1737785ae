INSERT INTO matchlist SELECT id,f_star,m_star,CASE WHEN m_9=1 THEN m_1+m_2+m_3+m_4+m_5+m_6+m_7+m_8+m_9+m_10 ELSE 0 END FROM marriagematch;
